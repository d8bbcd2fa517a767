package kd.bos.login.thirdauth.app.tencent;

import kd.bos.login.thirdauth.app.ThirdAppAuthStrategy;

/**
 * @Description 企业微信三方应用认证，沿用 ThirdAppAuthStrategy 的默认实现
 */
public class WxqyhAuthStrategy implements ThirdAppAuthStrategy {
}
