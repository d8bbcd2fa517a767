/*
 * Resolves which account a login uses. Every path ends in createInstanceByCustom or
 * createInstanceByTenant, and both read the full list from AccountUtils. An explicit account id
 * must exist or a KDException is thrown. An absent id falls back to a tenant's first matching
 * account, or else to the default account.
 */
package kd.bos.login.utils.account;

import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.util.RevProxyUtil;
import kd.bos.util.StringUtils;

/**
 * 确定登录所用的账套：按请求、指定账套、请求上下文或默认账套。
 */
public class LoginAccountFactory {

	/**
	 * 请求参数 accountId 的账套；否则租户 tenantNo（缺省为请求的 tenantCode）的第一个账套；否则默认账套。
	 */
	public static LoginAccount createInstanceByHttpRequest(HttpServletRequest request, Optional<String> tenantNo) {
		// A non-empty accountId parameter wins over any tenant, and an unknown id fails instead of
		// falling back.
		String accountId = request.getParameter("accountId");
		if (StringUtils.isNotEmpty(accountId)) {
			return createInstanceByCustom(accountId);
		}
		// orElse evaluates getTenantCode even when tenantNo is present; only the chosen value is
		// used.
		return createInstanceByTenant(tenantNo.orElse(RevProxyUtil.getTenantCode(request)));
	}

	public static LoginAccount createInstanceByRequestContext(Optional<String> tenantNo) {
		return createInstanceByRequestContext();
	}

	/**
	 * 请求上下文的账套，没有上下文时取默认账套。
	 */
	public static LoginAccount createInstanceByRequestContext() {
		RequestContext rc = RequestContext.get();
		// Without a request context the id is null, which selects the default account.
		return createInstanceByCustom(rc == null ? null : rc.getAccountId());
	}

	/**
	 * @param accountId 为空时取默认账套
	 * @throws KDException 账套不存在
	 */
	public static LoginAccount createInstanceByCustom(String accountId) {
		List<Account> accounts = AccountUtils.getAllAccounts();
		if (StringUtils.isEmpty(accountId)) {
			return new LoginAccount(getDefault(accounts), accounts);
		}
		Account account = AccountUtils.getAccountById(accountId);
		// An unknown id fails with that id in the message; there is no fallback to the default
		// account.
		if (account == null) {
			throw new KDException(LoginErrorCode.loginBizException,
					ResManager.loadKDString("账套不存在：%s", "LoginAccountFactory_0", "bos-login", accountId));
		}
		return new LoginAccount(account, accounts);
	}

	/**
	 * 账套为空时取租户 tenantId 的第一个账套。
	 */
	public static LoginAccount createInstanceByCustom(String accountId, String tenantId) {
		if (StringUtils.isEmpty(accountId)) {
			return createInstanceByTenant(tenantId);
		}
		return createInstanceByCustom(accountId);
	}

	/**
	 * 账套为空时按请求确定。
	 */
	public static LoginAccount createInstanceByCustom(String accountId, HttpServletRequest request) {
		if (StringUtils.isEmpty(accountId)) {
			return createInstanceByHttpRequest(request, Optional.empty());
		}
		return createInstanceByCustom(accountId);
	}

	public static LoginAccount createInstanceByDefault() {
		return createInstanceByCustom(null);
	}

	private static LoginAccount createInstanceByTenant(String tenantId) {
		List<Account> accounts = AccountUtils.getAllAccounts();
		for (Account account : accounts) {
			// Picks the first account in list order whose tenant id equals tenantId; a null
			// tenantId or no match falls through to the default account.
			if (tenantId != null && tenantId.equals(account.getTenantId())) {
				return new LoginAccount(account, accounts);
			}
		}
		return new LoginAccount(getDefault(accounts), accounts);
	}

	private static Account getDefault(List<Account> accounts) {
		// The first account flagged as default in list order wins.
		for (Account account : accounts) {
			if (account.isDefault()) {
				return account;
			}
		}
		// This point is reached only when no account is flagged as default; an empty list then
		// throws, and otherwise the first account is used.
		if (accounts.isEmpty()) {
			throw new KDException(LoginErrorCode.loginBizException,
					ResManager.loadKDString("没有配置账套。", "LoginAccountFactory_1", "bos-login"));
		}
		return accounts.get(0);
	}
}
