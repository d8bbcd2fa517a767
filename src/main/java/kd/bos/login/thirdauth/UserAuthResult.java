/*
 * Carries the outcome of a third-party login. It holds the user's identifier plus a UserProperType
 * saying what kind of identifier it is, optional company, account, language, header and
 * third-party type data, and a success flag. The success flag can only be raised through
 * setSucess, which first checks that both the user type and the user value are set. Callers must
 * therefore call setUserType and setUser before setSucess(true), otherwise the call throws.
 */
package kd.bos.login.thirdauth;

import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class UserAuthResult {
	private static Log logger = LogFactory.getLog(UserAuthResult.class);
	private boolean sucess;
	private String errDesc;
	/**
	 * Starts as Unknown, which checkUser rejects, so a type must always be set explicitly before
	 * success can be recorded.
	 */
	private UserProperType userType = UserProperType.Unknown;
	private Object user;
	private List<Long> joinedEids;	// 用户参与公司
	private String accountId;		// 帐套
	private Lang langugage;			// 语言
	private HashMap<String, String> headerParmas;
	private String thirdType;		//第三方类型
	private boolean temporaryLogin = false; //临时登录
	
	public boolean getTemporaryLogin() {
		return temporaryLogin;
	}
	public void setTemporaryLogin(boolean temporaryLogin) {
		this.temporaryLogin = temporaryLogin;
	}
	public boolean isSucess() {
		return sucess;
	}
	/**
	 * Passing false leaves the current flag unchanged; passing true sets it only after checkUser
	 * passes. A failed check surfaces as a RuntimeException that carries only the message of the
	 * KDException thrown by checkUser.
	 */
	public void setSucess(boolean sucess) {
		try {
			if (sucess && checkUser()) {
				this.sucess = sucess;
				// userType not Unknown & user not null.
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	/** checkUser 检测用户类型和用户名
	 * @return true：正常；异常时抛出KDException
	 */
	private boolean checkUser() {
		// Type is checked before user, so when both are missing the error reported is the one for
		// the type.
		if (userType == UserProperType.Unknown) {
			throw new KDException(LoginErrorCode.loginBizException,
					ResManager.loadKDString("用户唯一标识类型不能为空。","UserAuthResult_0","bos-login",new Object[0]));
		}
		if (user == null) {
			throw new KDException(LoginErrorCode.loginBizException,
					ResManager.loadKDString("用户唯一标识不能为空。","UserAuthResult_1","bos-login",new Object[0]));
		}
		return true;
	}
	public String getErrDesc() {
		return errDesc;
	}
	public void setErrDesc(String errDesc) {
		this.errDesc = errDesc;
	}
	public UserProperType getUserType() {
		return userType;
	}
	public void setUserType(UserProperType userType) {
		this.userType = userType;
	}
	public Object getUser() {
		return user;
	}
	public void setUser(Object userId) {
		this.user = userId;
	}
	public List<Long> getJoinedEids() {
		return joinedEids;
	}
	public HashMap<String, String> getHeaderParmas() {
		return headerParmas;
	}
	public void setHeaderParmas(HashMap<String, String> headerParmas) {
		this.headerParmas = headerParmas;
	}
	public void setJoinedEids(List<Long> joinedEids) {
		this.joinedEids = joinedEids;
	}
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public Lang getLangugage() {
		return langugage;
	}
	public void setLangugage(Lang langugage) {
		this.langugage = langugage;
	}
	public String getThirdType() {
		return thirdType;
	}
	public void setThirdType(String thirdType) {
		this.thirdType = thirdType;
	}
}
