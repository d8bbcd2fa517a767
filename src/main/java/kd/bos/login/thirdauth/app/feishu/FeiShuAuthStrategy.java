package kd.bos.login.thirdauth.app.feishu;

import kd.bos.login.thirdauth.app.ThirdAppAuthStrategy;

/**
 * @Description 飞书三方应用认证: keeps the defaults of ThirdAppAuthStrategy
 */
public class FeiShuAuthStrategy implements ThirdAppAuthStrategy {
}
