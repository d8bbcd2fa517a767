package kd.bos.login.sso;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import kd.bos.dc.api.model.Account;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.SystemPropertyUtils;

/**
 * Verifies LTPA tokens of version 1. A token is the Base64 of these bytes:
 * 00 01 02 03          header (4 bytes)
 * cccccccc             creation time, seconds since epoch, 8 hex digits (ASCII)
 * eeeeeeee             expiry time, seconds since epoch, 8 hex digits (ASCII)
 * user                 the user name (UTF-8)
 * digest               SHA-1 (20 bytes) of all the bytes above followed by the UTF-8 bytes of the secret
 * The secret is the tenant setting ltpa.secret.
 */
public class LtpaTokenManager {
    private static final Log logger = LogFactory.getLog(LtpaTokenManager.class);
    private static final byte[] HEADER = {0, 1, 2, 3};
    private static final int TIMES_LEN = 16;
    private static final int DIGEST_LEN = 20;

    /**
     * @return true when the token is well formed, signed with the tenant's secret, not expired and issued to user
     */
    public static boolean verifyToken(Account account, String token, String user) {
        String secret = SystemPropertyUtils.getProptyByTenant("ltpa.secret", account.getTenantId());
        if (secret == null || secret.isEmpty() || token == null || user == null) {
            return false;
        }
        try {
            byte[] raw = Base64.getDecoder().decode(token.trim());
            int bodyLen = raw.length - DIGEST_LEN;
            if (bodyLen <= HEADER.length + TIMES_LEN || !Arrays.equals(HEADER, Arrays.copyOf(raw, HEADER.length))) {
                return false;
            }
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(raw, 0, bodyLen);
            byte[] digest = sha1.digest(secret.getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(digest, Arrays.copyOfRange(raw, bodyLen, raw.length))) {
                return false;
            }
            String times = new String(raw, HEADER.length, TIMES_LEN, StandardCharsets.US_ASCII);
            long expiry = Long.parseLong(times.substring(8), 16);
            if (System.currentTimeMillis() / 1000 > expiry) {
                return false;
            }
            int userStart = HEADER.length + TIMES_LEN;
            return user.equals(new String(raw, userStart, bodyLen - userStart, StandardCharsets.UTF_8));
        } catch (Exception e) {
            logger.info("LTPA token refused: " + e.getMessage());
            return false;
        }
    }
}
