package kd.bos.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start's checks: the tenant switch is refused and the login page lists the sample accounts. */
public class ServerStartTest extends ServerTestBase {

	@Test
	public void startServesSwitchAndLoginPage() throws Exception {
		assertEquals("forbid_switch", get("/SwitchTenantAction/switchTenants.do").body);
		String page = get("/StandaloneAction/login.do").body;
		assertTrue(page, page.contains("<option selected='selected' value='acc1'>Main Account(Tenant One) </option>"));
		assertTrue(page, page.contains("value='acc2'>Second Account(Tenant Two) </option>"));
	}
}
