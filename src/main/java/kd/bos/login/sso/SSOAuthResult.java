/*
 * Carries one of three session actions back to the caller. SET holds the new session id, while
 * DONOTHING (keep the session) and RESET (clear it) hold null.
 */
package kd.bos.login.sso;

public class SSOAuthResult {
	public enum SSOSessionType {
		DONOTHING,RESET,SET
	}
	private SSOSessionType type; 
	private String sessionId;
	public SSOAuthResult(SSOSessionType type, String sessionId) {
		super();
		this.type = type;
		this.sessionId = sessionId;
	}
	public static SSOAuthResult set(String sessionId){
		return new SSOAuthResult(SSOSessionType.SET,sessionId);
	}
	public static SSOAuthResult donothing() {
		return new SSOAuthResult(SSOSessionType.DONOTHING,null);
	}
	public static SSOAuthResult reset() {
		return new SSOAuthResult(SSOSessionType.RESET,null);
	}
	public SSOSessionType getType() {
		return type;
	}
	public String getSessionId() {
		return sessionId;
	}
}
