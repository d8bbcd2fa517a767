/*
 * Picks the authentication strategy for a configured third-party app. One shared factory instance
 * serves all callers. Strategy instances for entry roles "2", "3" and "6" are created once in the
 * static map and reused on every lookup.
 */
package kd.bos.login.thirdauth.app;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dc.api.model.Account;
import kd.bos.login.model.ThirdAuthApp;
import kd.bos.login.thirdauth.app.dingding.DDAuthStrategy;
import kd.bos.login.thirdauth.app.feishu.FeiShuAuthStrategy;
import kd.bos.login.thirdauth.app.sky.SkyAuthStrategy;
import kd.bos.login.thirdauth.app.tencent.WxqyhAuthStrategy;

/**
 * @Description 第三方应用认证工厂
 */
public class ThirdAppAuthFactory {

	private static ThirdAppAuthFactory thirdAppAuthFactory = new ThirdAppAuthFactory();

	static Map<String, ThirdAppAuthStrategy> map;

	static {
		map = new HashMap<>(8);
		map.put("6", new FeiShuAuthStrategy());
		map.put("3", new WxqyhAuthStrategy());
		map.put("2",new DDAuthStrategy());
	}

	private ThirdAppAuthFactory() {}

	public static ThirdAppAuthFactory getInstance() {
		return thirdAppAuthFactory;
	}

	public ThirdAppAuthStrategy getThirdAppAuthStrategy(Account currentCenter, ThirdAuthApp thirdAuthAppInfo){
		ThirdAppAuthStrategy thirdAppAuthStrategy = null;
		// Mode "0" always gets a new SkyAuthStrategy whatever the entry role. Otherwise the entry
		// role is converted to a string key, and a role with no map entry (e.g. 5) yields null,
		// which callers must handle.
		if ("0".equals(thirdAuthAppInfo.getMode())) {
			thirdAppAuthStrategy = new SkyAuthStrategy();
		} else {
			thirdAppAuthStrategy = map.get(String.valueOf(thirdAuthAppInfo.getEntryRole()));
		}
		return thirdAppAuthStrategy;
	}

}
