/*
 * Holds the result of an app-based third-party authentication: the success flag, the user
 * identifier and what kind of identifier it is, an error message, and app details such as the app
 * type and light app ids. Fields are package-private with plain getters and setters and no
 * validation, and succeed starts as false.
 */
package kd.bos.login.thirdauth.app;

public class AppAuthResult {
	public static final String YZJ_API = "YZJAPI";
	public static final String YZJ = "YZJ";
	
	/**
	 * The DD authenticators leave this false on each early return and set it to true only once the
	 * user flag can be filled.
	 */
	boolean succeed;  // 登陆成功标识
	UserType userType;
	String userFlag;
	String errorMessage;
	boolean web;
	String appType;
	String lightAppId; //轻应用标识
	String thirdAppTypeID;//第三方多轻应用具体轻应用ID

	public String getAppType() {
		return appType;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	public boolean isSucceed() {
		return succeed;
	}
	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}
	
	public UserType getUserType() {
		return userType;
	}
	public void setUserType(UserType userType) {
		this.userType = userType;
	}
	public String getUserFlag() {
		return userFlag;
	}
	public void setUserFlag(String userFlag) {
		this.userFlag = userFlag;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public boolean isWeb() {
		return web;
	}
	public void setWeb(boolean web) {
		this.web = web;
	}
	public String getLightAppId() {
		return lightAppId;
	}
	public void setLightAppId(String lightAppId) {
		this.lightAppId = lightAppId;
	}
	public String getThirdAppTypeID() {
		return thirdAppTypeID;
	}
	public void setThirdAppTypeID(String thirdAppTypeID) {
		this.thirdAppTypeID = thirdAppTypeID;
	}
	
	

}
