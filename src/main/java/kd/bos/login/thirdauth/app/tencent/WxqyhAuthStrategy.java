package kd.bos.login.thirdauth.app.tencent;

import kd.bos.login.thirdauth.app.ThirdAppAuthStrategy;

/**
 * @Description 企业微信三方应用认证: keeps the defaults of ThirdAppAuthStrategy
 */
public class WxqyhAuthStrategy implements ThirdAppAuthStrategy {
}
