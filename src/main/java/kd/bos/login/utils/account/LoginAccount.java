/*
 * Holds the account chosen for login together with the full account list; the package-private
 * constructor leaves creation to LoginAccountFactory.
 */
package kd.bos.login.utils.account;

import java.util.List;

import kd.bos.dc.api.model.Account;

/**
 * 登录所用的数据中心（账套），以及全部账套。
 */
public class LoginAccount {

	private final Account account;

	private final List<Account> accounts;

	LoginAccount(Account account, List<Account> accounts) {
		this.account = account;
		this.accounts = accounts;
	}

	public Account getAccount() {
		return account;
	}

	public String getAccountId() {
		return account.getAccountId();
	}

	public List<Account> getAccounts() {
		return accounts;
	}
}
