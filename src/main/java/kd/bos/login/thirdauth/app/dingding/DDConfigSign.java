package kd.bos.login.thirdauth.app.dingding;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Signature of the DingTalk JS-API config.
 */
public class DDConfigSign {

    /**
     * SHA-1, as lower-case hex, of "jsapi_ticket=...&noncestr=...&timestamp=...&url=..." with the
     * url decoded, as DingTalk documents it.
     */
    public static String sign(String jsTicket, String nonceStr, long timestamp, String url) throws NoSuchAlgorithmException {
        String plain = "jsapi_ticket=" + jsTicket + "&noncestr=" + nonceStr + "&timestamp=" + timestamp
                + "&url=" + URLDecoder.decode(url, StandardCharsets.UTF_8);
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(plain.getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(digest);
    }
}
