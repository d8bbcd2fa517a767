/*
 * Error code whose "%s" pattern makes the supplied text the whole message.
 */
package kd.bos.login.utils;

import kd.bos.exception.ErrorCode;

public class Constants {

	public static final ErrorCode KD_WEB_EXCEPTION = new ErrorCode("bos.webException", "%s");
}
