/*
 * Checks which strategy ThirdAppAuthFactory returns for an app's mode and entry role, with no
 * account given.
 */
package kd.bos.login.thirdauth.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.bos.login.model.ThirdAuthApp;
import kd.bos.login.thirdauth.app.dingding.DDAuthStrategy;
import kd.bos.login.thirdauth.app.feishu.FeiShuAuthStrategy;
import kd.bos.login.thirdauth.app.sky.SkyAuthStrategy;
import kd.bos.login.thirdauth.app.tencent.WxqyhAuthStrategy;

public class ThirdAppAuthFactoryTest {

	private static ThirdAppAuthStrategy strategy(String mode, String entryRole) {
		ThirdAuthApp app = new ThirdAuthApp();
		app.setMode(mode);
		app.setEntryRole(entryRole);
		// The account is null, so the choice rests on the app fields alone.
		return ThirdAppAuthFactory.getInstance().getThirdAppAuthStrategy(null, app);
	}

	@Test
	public void choosesByModeThenEntryRole() {
		// Mode 0 gives Sky. Under mode 1, entry role 2 gives DingTalk and role 3 gives WeChat
		// Work. A null mode with role 6 gives Feishu, and mode 1 with role 4 gives nothing.
		assertEquals(SkyAuthStrategy.class, strategy("0", "2").getClass());
		assertEquals(DDAuthStrategy.class, strategy("1", "2").getClass());
		assertEquals(WxqyhAuthStrategy.class, strategy("1", "3").getClass());
		assertEquals(FeiShuAuthStrategy.class, strategy(null, "6").getClass());
		assertNull(strategy("1", "4"));
	}
}
