package kd.bos.login.api;

import kd.bos.exception.ErrorCode;

/**
 * Error codes of the login API; the message is the text given with the exception.
 */
public class APILoginError {
    public static final ErrorCode API_REQUEST_INVALID_PARAMETERS = new ErrorCode("API_REQUEST_INVALID_PARAMETERS", "%s");
}
