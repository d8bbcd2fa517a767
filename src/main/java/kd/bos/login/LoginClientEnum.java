/*
 * Defines the login client kinds, each with a level of 1 or 2 and a text code. It can look up a
 * constant from its code string, or turn any client into a level-1 client. Callers that handle
 * only level-1 clients go through getClientForLevel1 or getClientDescForLevel1.
 */
package kd.bos.login;

import kd.sdk.annotation.SdkPublic;

/**
 *客户端枚举类
 */
@SdkPublic
public enum LoginClientEnum {
    /**
     * WEB, MOBILE, API and WEBSERVICE are the only level-1 constants; every later constant is
     * level 2 and needs getClientForLevel1 to be mapped down.
     */
    WEB(1, "web"),
    MOBILE(1, "mobile"),
    API(1, "api"),
    WEBSERVICE(1, "webservice"),
    BATCH(2, "batch"),
    WORKFLOW(2, "workflow"),
    CHAT(2, "chat"),
    TRIPSI(2, "TRIPSI"),
    MQ(2, "MQ"),
    MSERVICE_SDK(2, "MserviceSDK"),
    NEWAPI(2, "newapi"),
    CLOUD_DEVELOPER(2, "cloud_developer"),
    ;
    /**
     * 客户端级别代号
     */
    private int level;
    /**
     * 枚举描述
     */
    private String desc;

    /**
     * 枚举构造方法
     * @param level
     * @param desc
     */
    private LoginClientEnum(int level, String desc) {
        this.level = level;
        this.desc = desc;
    }

    /**
     * 获取登录客户端枚举
     * @param client ：登录客户端名称
     * @return
     */
    public static LoginClientEnum getLoginClientByValue(String client) {
        // The match ignores case, so "WEB" or "Web" both give WEB; a null or unknown name matches
        // no constant and yields null.
        for (LoginClientEnum current : LoginClientEnum.values()) {
            if (current.getDesc().equalsIgnoreCase(client)) {
                return current;
            }
        }
        return null;
    }

    /**
     * 获取枚举描述
     * @return
     */
    public String getDesc() {
        return desc;
    }

    /**
     * 获取级别为1的登录客户端
     * @param clientEnum：传参
     * @return
     */
    public static LoginClientEnum getClientForLevel1(LoginClientEnum clientEnum) {
        //默认返回客户端web登录
        LoginClientEnum clientEnumDefault = WEB;
        //如果未输入参数
        if (clientEnum == null) {
            return clientEnumDefault;
        }
        if (clientEnum.level == 1) {
            return clientEnum;
        }
        // Level-2 clients fall back to WEB, except NEWAPI, which maps to API. For example, BATCH
        // gives WEB, NEWAPI gives API and MOBILE is returned as it is.
        if (clientEnum.level == 2) {
            if (clientEnum == NEWAPI) {
                return API;
            }
            return clientEnumDefault;
        }
        return clientEnumDefault;
    }

    /**
     * 获取级别为1的登录客户端描述
     * @param clientEnum：客户端描述
     * @return
     */
    public static String getClientDescForLevel1(LoginClientEnum clientEnum) {
        return getClientForLevel1(clientEnum).getDesc();
    }
}
