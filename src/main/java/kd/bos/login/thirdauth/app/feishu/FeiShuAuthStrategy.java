package kd.bos.login.thirdauth.app.feishu;

import kd.bos.login.thirdauth.app.ThirdAppAuthStrategy;

/**
 * @Description 飞书三方应用认证，沿用 ThirdAppAuthStrategy 的默认实现
 */
public class FeiShuAuthStrategy implements ThirdAppAuthStrategy {
}
