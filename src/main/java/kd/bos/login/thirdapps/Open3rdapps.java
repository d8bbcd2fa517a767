/*
 * Plain bean for one row of t_open_3rdapps: id, number, enabled flag, a white list and key-related
 * strings. It has no logic. Primitive fields default when unset: pkId reads 0 and enable reads
 * false, so an object that was never filled looks like a disabled app with id 0.
 */
package kd.bos.login.thirdapps;

/**
 * A third-party app registered in t_open_3rdapps.
 */
public class Open3rdapps {
    private long pkId;
    private String number;
    private boolean enable;
    private String syspwd;
    /**
     * One String, not a list; any splitting into entries is left to the reader.
     */
    private String whiteList;
    /**
     * The field, getter and setter all use the spelling pulbicKey, so mapping by property name
     * must use that spelling too.
     */
    private String pulbicKey;
    private String encryptedKey;

    public long getPkId() {
        return pkId;
    }

    public void setPkId(long pkId) {
        this.pkId = pkId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getSyspwd() {
        return syspwd;
    }

    public void setSyspwd(String syspwd) {
        this.syspwd = syspwd;
    }

    public String getWhiteList() {
        return whiteList;
    }

    public void setWhiteList(String whiteList) {
        this.whiteList = whiteList;
    }

    public String getPulbicKey() {
        return pulbicKey;
    }

    public void setPulbicKey(String pulbicKey) {
        this.pulbicKey = pulbicKey;
    }

    public String getEncryptedKey() {
        return encryptedKey;
    }

    public void setEncryptedKey(String encryptedKey) {
        this.encryptedKey = encryptedKey;
    }
}
