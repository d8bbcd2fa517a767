package kd.bos.login.thirdauth.app;

import javax.servlet.http.HttpServletRequest;

import kd.bos.dc.api.model.Account;

/**
 * In-app login through a third-party app: a subclass says whether it handles the request and, if
 * so, authenticates its user.
 */
public abstract class ThirdAppAuthtication {

	public abstract boolean isNeedHandle(HttpServletRequest request, Account currentCenter);

	public abstract AppAuthResult appAuthtication(HttpServletRequest request, Account currentCenter);
}
