package kd.bos.login;

/**
 * 登录方式，由平台放入请求属性 "LoginType"。
 */
public enum LoginType {
	STANDALONE
}
