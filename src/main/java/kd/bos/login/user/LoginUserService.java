/*
 * Every lookup goes through query, which skips the database for a null or empty value, reads the
 * first matching row of t_sec_user and turns its values into strings.
 */
package kd.bos.login.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dc.api.model.Account;
import kd.bos.login.utils.DBUtils;

/**
 * 从租户库的用户表 t_sec_user 查询用户。每个查询返回用户信息表（键 fid、fnumber、ftruename、fphone、femail、
 * fopenid、forgid、favatar、fuid、userType），查不到时为空表。
 */
public class LoginUserService {

	private static final String SELECT = "SELECT fid, fnumber, ftruename, fphone, femail, fopenid, forgid, favatar, "
			+ "fuid, fusertype FROM t_sec_user WHERE ";

	/**
	 * 按用户 ID 或 openid 查询；找到时另加 success = "1"。
	 */
	public static Map<String, String> getErpUserInfo(Account account, String userId, String lang) {
		// The same value is bound twice, so "1001" finds the user whose id is 1001 or whose openid
		// is "1001"; if these match different rows, the first row returned is used.
		Map<String, String> user = query(account, "CAST(fid AS VARCHAR(20)) = ? OR fopenid = ?", userId, userId);
		if (!user.isEmpty()) {
			user.put("success", "1");
		}
		return user;
	}

	public static Map<String, String> getErpUserInfoByPhone(Account account, String phone, String lang) {
		return query(account, "fphone = ?", phone);
	}

	public static Map<String, String> getErpUserInfoByEmail(Account account, String email, String lang) {
		return query(account, "femail = ?", email);
	}

	public static Map<String, String> getErpUserInfoByUserName(Account account, String userName, String lang) {
		return query(account, "fnumber = ?", userName);
	}

	public static Map<String, String> getErpUserInfoByUserId(Account account, String userId, String lang) {
		return query(account, "CAST(fid AS VARCHAR(20)) = ?", userId);
	}

	public static Map<String, String> getErpUserInfoByOpenId(Account account, String openId, String lang) {
		return query(account, "fopenid = ?", openId);
	}

	private static Map<String, String> query(Account account, String where, String... args) {
		Map<String, String> user = new HashMap<>();
		// Only the first argument is checked; callers that pass two bind the same value twice.
		if (args[0] == null || args[0].isEmpty()) {
			return user;
		}
		Map<String, Object> row = DBUtils.queryFirst(account, SELECT + where, (Object[]) args);
		for (Map.Entry<String, Object> column : row.entrySet()) {
			// Column values become text through String.valueOf, e.g. a numeric fid 1001 becomes
			// "1001"; SQL nulls stay null.
			user.put("fusertype".equals(column.getKey()) ? "userType" : column.getKey(),
					column.getValue() == null ? null : String.valueOf(column.getValue()));
		}
		return user;
	}
}
