/*
 * Checks AppsService lookups against acc2's sample data: all third apps, one app by id, and
 * basic-auth info by sign. It also checks the error codes raised for an account without a
 * database.
 */
package kd.bos.login.thirdapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.login.ServerTestBase;

public class AppsServiceTest extends ServerTestBase {

	@Test
	public void readsAppsAndBasicAuth() {
		Account acc = AccountUtils.getAccountById("acc2");
		// Sorted so the check does not depend on the order the rows are returned.
		assertEquals("erp_sync hr_portal", AppsService.getAll3rdApps(acc).stream().map(Open3rdapps::getNumber)
				.sorted().collect(Collectors.joining(" ")));
		Open3rdapps app = AppsService.getThirdApps(acc, 2002L);
		assertEquals("hr_portal syspwd-2 pubkey-2 true", app.getNumber() + " " + app.getSyspwd() + " " + app.getEncryptedKey() + " " + app.isEnable());
		// An unknown app id gives null rather than an exception.
		assertNull(AppsService.getThirdApps(acc, 9L));
		BaseAuthInfo erp = AppsService.getBasicAuthInfo(acc, "sign-erp");
		assertEquals("1001 2001 erp_sync", erp.getAgentUserId() + " " + erp.getThirdId() + " " + erp.getThirdNumber());
		// A sign that exists may still have no agent user, while an unknown sign gives null.
		assertNull(AppsService.getBasicAuthInfo(acc, "sign-hr").getAgentUserId());
		assertNull(AppsService.getBasicAuthInfo(acc, "sign-none"));
	}

	@Test
	public void refusesWithoutDatabase() {
		Account none = new Account();
		none.setAccountId("no-db");
		// Without a database, listing fails with configNotFound, but a single lookup fails with
		// sQLConnection.
		assertSame(BosErrorCode.configNotFound, assertThrows(KDException.class, () -> AppsService.getAll3rdApps(none)).getErrorCode());
		assertSame(BosErrorCode.sQLConnection, assertThrows(KDException.class, () -> AppsService.getThirdApps(none, 2001L)).getErrorCode());
	}
}
