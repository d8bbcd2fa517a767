/*
 * Answers every tenant-switch request with the JSON body forbid_switch without reading the
 * request, so no tenant switch happens here.
 */
package kd.bos.login.actions;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;

/**
 * 租户切换功能已禁用，始终返回 forbid_switch。
 */
public class SwitchTenantAction {

	@Deprecated
	public void switchTenants(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ActionUtil.writeResponseJson(response, "forbid_switch");
	}

}
