package kd.bos.login.thirdauth.app.sky;

import kd.bos.login.thirdauth.app.ThirdAppAuthStrategy;

/**
 * @Description Sky 三方应用认证，沿用 ThirdAppAuthStrategy 的默认实现
 */
public class SkyAuthStrategy implements ThirdAppAuthStrategy {
}
