package kd.bos.login.thirdauth.app.sky;

import kd.bos.login.thirdauth.app.ThirdAppAuthStrategy;

/**
 * @Description Sky 三方应用认证: keeps the defaults of ThirdAppAuthStrategy
 */
public class SkyAuthStrategy implements ThirdAppAuthStrategy {
}
