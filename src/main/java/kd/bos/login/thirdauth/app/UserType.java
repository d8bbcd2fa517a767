package kd.bos.login.thirdauth.app;

/**
 * Kind of value held in AppAuthResult.userFlag.
 */
public enum UserType {
	MOBILE_PHONE, EMAIL
}
