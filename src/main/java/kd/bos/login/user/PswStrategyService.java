/*
 * Resolves a user's password strategy into a map of typed rules and uses it for two checks.
 * isLocked compares the user's row in t_sec_userlockstate with the strategy's error limit and lock
 * minutes. verifyPSWStrategy tests a password against the length and character rules. isLocked
 * expects a map from getPasswordStrategyByUserId, and missing or non-numeric numbers read as 0
 * through intValue.
 */
package kd.bos.login.user;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.login.utils.DBUtils;

/**
 * 密码策略及用户锁定状态，读自租户库 t_sec_pswstrategy、t_sec_userpswstrategy、t_sec_userlockstate
 */
public class PswStrategyService {

    private static final String BOS_LOGIN = "bos-login";
    private static final String MIN_LENGTH = "minLength";
    private static final String NEED_UPPER = "needUpper";
    private static final String NEED_LOWER = "needLower";
    private static final String NEED_DIGIT = "needDigit";
    private static final String NEED_SPECIAL = "needSpecial";
    private static final String MAX_ERRORS = "maxErrors";
    private static final String LOCK_MINUTES = "lockMinutes";

    /**
     * @return the strategy assigned to the user, else the default one (keys minLength, needUpper,
     * needLower, needDigit, needSpecial, maxErrors, lockMinutes); empty when there is none
     */
    public static Map<String, Object> getPasswordStrategyByUserId(Account account, Long userId) {
        // The LEFT JOIN matches only this user's assignment. WHERE keeps assigned and default
        // strategies, and ORDER BY puts an assigned one first, so queryFirst prefers it over the
        // default.
        Map<String, Object> row = DBUtils.queryFirst(account, "SELECT s.fminlength, s.fneedupper, s.fneedlower, s.fneeddigit, s.fneedspecial, s.fmaxerrors, s.flockminutes"
                + " FROM t_sec_pswstrategy s LEFT JOIN t_sec_userpswstrategy u ON u.fstrategyid = s.fid AND u.fuserid = ?"
                + " WHERE u.fuserid IS NOT NULL OR s.fisdefault = '1' ORDER BY CASE WHEN u.fuserid IS NULL THEN 1 ELSE 0 END", userId);
        Map<String, Object> strategy = new HashMap<>(8);
        if (!row.isEmpty()) {
            strategy.put(MIN_LENGTH, row.get("fminlength"));
            // A flag counts as set only when stored as '1'; any other value, null included, gives
            // false.
            strategy.put(NEED_UPPER, "1".equals(row.get("fneedupper")));
            strategy.put(NEED_LOWER, "1".equals(row.get("fneedlower")));
            strategy.put(NEED_DIGIT, "1".equals(row.get("fneeddigit")));
            strategy.put(NEED_SPECIAL, "1".equals(row.get("fneedspecial")));
            strategy.put(MAX_ERRORS, row.get("fmaxerrors"));
            strategy.put(LOCK_MINUTES, row.get("flockminutes"));
        }
        return strategy;
    }

    /**
     * A user is locked once its failed attempts reach the strategy's maximum, from the lock time
     * for the strategy's lock minutes, or until unlocked when these are 0.
     *
     * @return isLocked (Boolean) and message (the lock text, empty when not locked)
     */
    public static Map<String, Object> isLocked(Account account, Map<String, Object> passwordStrategy, long userId) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("isLocked", Boolean.FALSE);
        result.put("message", "");
        int maxErrors = intValue(passwordStrategy.get(MAX_ERRORS));
        Map<String, Object> state = DBUtils.queryFirst(account, "SELECT ferrortimes, flocktime FROM t_sec_userlockstate WHERE fuserid = ?", userId);
        Timestamp lockTime = (Timestamp) state.get("flocktime");
        // The user is not locked when there is no error limit (0 or missing), no lock time, or
        // fewer errors than the limit; e.g. a limit of 5 with 4 errors returns unlocked.
        if (maxErrors <= 0 || lockTime == null || intValue(state.get("ferrortimes")) < maxErrors) {
            return result;
        }
        int lockMinutes = intValue(passwordStrategy.get(LOCK_MINUTES));
        // A lock length of 0 or less means the lock does not expire on its own.
        if (lockMinutes <= 0) {
            result.put("isLocked", Boolean.TRUE);
            result.put("message", ResManager.loadKDString("用户已被锁定，请联系管理员解锁。", "PswStrategyService_1", BOS_LOGIN));
            return result;
        }
        // Milliseconds left in the lock; e.g. 30 lock minutes, locked 10 minutes ago, gives
        // 1,200,000.
        long left = lockTime.getTime() + lockMinutes * 60000L - System.currentTimeMillis();
        // Once the time has passed the result stays unlocked, and the stored error count is left
        // as it is.
        if (left > 0) {
            result.put("isLocked", Boolean.TRUE);
            // Minutes are rounded up: 90,000 ms left shows 2, and 1 ms left shows 1, never 0.
            result.put("message", ResManager.loadKDString("用户已被锁定，请%s分钟后重试。", "PswStrategyService_2", BOS_LOGIN, (left + 59999) / 60000));
        }
        return result;
    }

    /**
     * @return success (Boolean): whether the password meets the user's strategy
     */
    public static Map<String, Object> verifyPSWStrategy(Account account, Long userId, String password) {
        Map<String, Object> strategy = getPasswordStrategyByUserId(account, userId);
        String pwd = password == null ? "" : password;
        // With no strategy found, every rule is off and the length limit is 0, so any password
        // passes, null included. needSpecial is met by any character outside ASCII letters and
        // digits, so "abc1" fails and "abc_1" passes.
        boolean success = pwd.length() >= intValue(strategy.get(MIN_LENGTH))
                && (!Boolean.TRUE.equals(strategy.get(NEED_UPPER)) || pwd.matches(".*[A-Z].*"))
                && (!Boolean.TRUE.equals(strategy.get(NEED_LOWER)) || pwd.matches(".*[a-z].*"))
                && (!Boolean.TRUE.equals(strategy.get(NEED_DIGIT)) || pwd.matches(".*[0-9].*"))
                && (!Boolean.TRUE.equals(strategy.get(NEED_SPECIAL)) || !pwd.matches("[A-Za-z0-9]*"));
        Map<String, Object> result = new HashMap<>(2);
        result.put("success", success);
        return result;
    }

    private static int intValue(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
