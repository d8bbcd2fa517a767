/*
 * Holds built-in login-page texts for three editions and hands them out by mode type. Each edition
 * table maps three keys (account type description, tab word, welcome message) to a map from locale
 * to text, filled once in the static block. getDefaultData returns a copy of a whole table,
 * setSingleDefaultValue overwrites one caller map with one entry, and setDefaultValue fills only
 * the keys a caller map lacks. Mode types 2 and 4 use the first table, and 3 uses the second only
 * when the license lists the education product. Other mode types change nothing, and only
 * getDefaultData checks for an OEM environment, which selects the third table.
 */
package kd.bos.login.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.devportal.DevVerifyServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class ModeTypeUtils {
    private static final String ACCOUNTTYPEDESC = "accounttypedesc";
    private static final String TABWORD = "tabword";
    private static final String WELCOMEMSG = "welcomemsg";
    /**
     * The keys setDefaultValue copies; a key added to the tables but not here is never filled by
     * setDefaultValue.
     */
    private static String[] defaultKeys = new String[]{ACCOUNTTYPEDESC, TABWORD, WELCOMEMSG};
    /**
     * The three tables are static and shared by all callers; the inner locale maps are handed out
     * by reference, so callers should treat them as read-only.
     */
    private static Map<String, Map<String, String>> galaxyDefaultValue = new HashMap<>();
    private static Map<String, Map<String, String>> cosmicTeachDefaultValue = new HashMap<>();
    private static Map<String, Map<String, String>> cosmicDefaultValue = new HashMap<>();
    private static final String ZH_CN = "zh_CN";
    private static final String ZH_TW = "zh_TW";
    private static final String EN_US = "en_US";

    static {

        // Only the en_US locale is filled in each table, so looking up any other locale in these
        // inner maps returns null.
        Map<String,String> accounttypedesc = new HashMap<>();
        accounttypedesc.put(EN_US,"Galaxy Flagship Edition Account Login");
        galaxyDefaultValue.put(ACCOUNTTYPEDESC, accounttypedesc);
        Map<String,String> tabword = new HashMap<>();
        tabword.put(EN_US,"Galaxy Flagship Edition");
        galaxyDefaultValue.put(TABWORD, tabword);
        Map<String,String> welcomemsg = new HashMap<>();
        welcomemsg.put(EN_US,"Welcome to Galaxy Flagship Edition");
        galaxyDefaultValue.put(WELCOMEMSG, welcomemsg);

        Map<String,String> cosmicTeachAccounttypedesc = new HashMap<>();
        cosmicTeachAccounttypedesc.put(EN_US,"");
        cosmicTeachDefaultValue.put(ACCOUNTTYPEDESC, cosmicTeachAccounttypedesc);
        Map<String,String> cosmicTeachTabword = new HashMap<>();
        cosmicTeachTabword.put(EN_US,"");
        cosmicTeachDefaultValue.put(TABWORD, cosmicTeachTabword);
        Map<String,String> cosmicTeachWelcomemsg = new HashMap<>();
        cosmicTeachWelcomemsg.put(EN_US,"Welcome to Galaxy Flagship Edition");
        cosmicTeachDefaultValue.put(WELCOMEMSG, cosmicTeachWelcomemsg);

        Map<String,String> cosmicAccounttypedesc = new HashMap<>();
        cosmicAccounttypedesc.put(EN_US,"Kingdee Cloud Cosmic Account Login");
        cosmicDefaultValue.put(ACCOUNTTYPEDESC, cosmicAccounttypedesc);
        Map<String,String> cosmicTabword = new HashMap<>();
        cosmicTabword.put(EN_US,"Kingdee Cloud Cosmic");
        cosmicDefaultValue.put(TABWORD, cosmicTabword);
        Map<String,String> cosmicWelcomemsg = new HashMap<>();
        cosmicWelcomemsg.put(EN_US,"Welcome to Kingdee Cloud Cosmic");
        cosmicDefaultValue.put(WELCOMEMSG, cosmicWelcomemsg);

    }

    /**
     * The OEM check comes first and overrides the mode type; otherwise, for example, mode 3
     * without an education license, or mode 1, returns an empty map.
     */
    public static Map<String, Map<String, String>> getDefaultData(int modeType) {
        // A new outer map is built on every call, so callers may add or remove keys freely; putAll
        // copies only references to the inner maps.
        Map<String, Map<String, String>> defaultMap = new HashMap<>(0);
        boolean oemEnv = DevVerifyServiceHelper.isOEMEnv();
        if(oemEnv){
            defaultMap.putAll(cosmicDefaultValue);
            return defaultMap;
        }
        switch (modeType) {
            case 2:
            case 4:
                defaultMap.putAll(galaxyDefaultValue);
                break;
            case 3:
                if (isEducation()) {
                    defaultMap.putAll(cosmicTeachDefaultValue);
                }
                break;
            default:
                break;
        }
        return defaultMap;
    }

    /**
     * Replaces the contents of map with the defaults for one key, for example key tabword under
     * mode 2 leaves map holding only the en_US tab word; an unknown key leaves map untouched.
     */
    public static void setSingleDefaultValue(int modeType, String key, Map<String, String> map) {
        switch (modeType) {
            case 2:
                setSingleDefaultValue(galaxyDefaultValue.get(key), map);
                break;
            case 3:
                if (isEducation()) {
                    setSingleDefaultValue(cosmicTeachDefaultValue.get(key), map);
                }
                break;
            case 4:
                setSingleDefaultValue(galaxyDefaultValue.get(key), map);
                break;
            default:
                break;
        }
    }

    private static void setSingleDefaultValue(Map<String, String> defaultData, Map<String, String> map) {
        if(defaultData != null) {
            // Clearing first makes sure no caller locale survives next to the default; with a null
            // default map the caller's values are kept as they are.
            map.clear();
            map.putAll(defaultData);
        }
    }

    public static void setDefaultValue(int modeType, Map<String, Object> returnMap) {
        switch (modeType) {
            case 2:
                setDefaultValue(galaxyDefaultValue, returnMap);
                break;
            case 3:
                if (isEducation()) {
                    setDefaultValue(cosmicTeachDefaultValue, returnMap);
                }
                break;
            case 4:
                setDefaultValue(galaxyDefaultValue, returnMap);
                break;
            default:
                break;
        }
    }

    /**
     * Uses containsKey, so a key already present is kept even if its value is null; only missing
     * keys get the default inner map.
     */
    private static void setDefaultValue(Map<String, Map<String, String>> defaultValue, Map<String, Object> returnMap) {
        for (String key : defaultKeys) {
            if(!returnMap.containsKey(key)){
                returnMap.put(key, defaultValue.get(key));
            }
        }
    }

    /**
     * Queries the license service on every call; it returns true only if some product's
     * softwarename exactly equals the fixed lowercase name, and false for a null or empty product
     * list.
     */
    public static boolean isEducation() {
        boolean flag = false;
        List<Map<String, String>> productInfos = LicenseServiceHelper.getProductInfos();
        if(!CollectionUtils.isEmpty(productInfos)) {
            long count = productInfos.stream().filter(info -> "kingdee cloud 5.0 for education".equals(info.get("softwarename"))).count();
            flag = count > 0;
        }
        return flag;
    }
}
