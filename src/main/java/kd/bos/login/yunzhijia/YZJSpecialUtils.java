/*
 * Fetches two values from a per-tenant HTTP API by GET. call appends an encoded path and query to
 * the tenant's yzj.api.url setting, returns the trimmed response body and turns an IOException
 * into a KDException.
 */
package kd.bos.login.yunzhijia;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kd.bos.dc.api.model.Account;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.login.utils.SystemPropertyUtils;
import kd.bos.util.HttpClientUtils;

/**
 * 云之家专属版接口：企业号（eid）与网页登录令牌（lk）
 */
public class YZJSpecialUtils {

	private static final String API_URL = "yzj.api.url";

	public static String getYZJEid(Account account) {
		return call(account, "/eid?accountId=" + encode(account.getAccountId()));
	}

	public static String getWebLoginToken(Account account, String eid, String openId) {
		return call(account, "/lk?eid=" + encode(eid) + "&openId=" + encode(openId));
	}

	private static String call(Account account, String pathAndQuery) {
		String url = SystemPropertyUtils.getProptyByTenant(API_URL, account.getTenantId()) + pathAndQuery;
		try {
			// Trimming removes surrounding whitespace, such as a trailing newline in the reply.
			return HttpClientUtils.get(url).trim();
		} catch (IOException e) {
			throw new KDException(e, LoginErrorCode.loginBizException, new Object[]{e.getMessage()});
		}
	}

	private static String encode(String value) {
		// A null value becomes empty before UTF-8 form encoding, so a missing eid gives eid=
		// rather than eid=null.
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}
}
