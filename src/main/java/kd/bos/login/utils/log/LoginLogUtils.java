/*
 * Builds login, logout, lock and verification-code log records and sends them to the log service;
 * each sending method catches and logs its exceptions so a logging failure does not break the
 * calling flow. initLoginLogInfo maps an operation keyword to module and operation texts with
 * their resource keys. addLog then skips guest and "0" users, falls back to a guest session when
 * no session id is given, and converts the entry through wrapLogInfo before invoking the remote
 * log service. wrapLogInfo lazily loads the shared static client-name maps and resolves localized
 * texts and the extension client name. A separate path, addAppLog, looks up the user by name,
 * phone or email and logs the outcome of sending a verification code.
 */
package kd.bos.login.utils.log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.instance.Instance;
import kd.bos.lang.Lang;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.LoginClientEnum;
import kd.bos.login.lang.LoginLangUtils;
import kd.bos.login.service.session.dto.SessionParams;
import kd.bos.login.user.LoginUserService;
import kd.bos.login.util.SessionComUtil;
import kd.bos.login.utils.AgentUtil;
import kd.bos.login.utils.LoginUtils;
import kd.bos.login.utils.MServiceUtils;
import kd.bos.login.utils.SessionUtils;
import kd.bos.login.utils.StringUtils;
import kd.bos.login.utils.SystemPropertyUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.session.SessionInfo;
import kd.bos.session.SessionManager;
import kd.bos.util.NetAddressUtils;

/**
 * 登录日志输出工具类
 */

public class LoginLogUtils {

    /**
     * Resource project name passed to every ResManager.loadKDString call in this class.
     */
    private static final String BOS_LOGIN = "bos-login";
    /**
     * Fixed values written as the business app id and business object id on every record built by
     * wrapLogInfo and initAppLogInfo.
     */
    private static final String BIZ_APP_ID = "83bfebc8000037ac";
    private static final String BIZ_OBJ_ID = "bos_user";
    private static final Log logger = LogFactory.getLog(LoginLogUtils.class);

    /**
     * Keys of the map returned by getOperationMaps, which initLoginLogInfo reads back.
     */
    private static final String MODULE_NAME = "moduleName";
    private static final String OPERATION_NAME = "operationName";
    private static final String RESOURCE_MODULE = "resourceLocationModule";
    private static final String RESOURCE_OPERATION = "resourceLocationOperation";

    /**
     * Resource keys for module and operation texts, each paired with a default English text in
     * getOperationMaps.
     */
    private static final String SESSION_UTILS_0 = "SessionUtils_0";
    private static final String SESSION_UTILS_1 = "SessionUtils_1";
    private static final String SESSION_UTILS_6 = "SessionUtils_6";
    private static final String SESSION_UTILS_8 = "SessionUtils_8";
    private static final String SESSION_UTILS_9 = "SessionUtils_9";
    private static final String SESSION_UTILS_3 = "SessionUtils_3";
    private static final String LOGINACTION_51 = "LoginAction_51";
    private static final String LOGINACTION_21 = "LoginAction_21";

    private static final String RESETPASSWORDACTION_49 = "ResetPasswordAction_49";
    private static final String RESETPASSWORDACTION_50 = "ResetPasswordAction_50";

    private static final String PSWSTRATEGYSERVICE_11 = "PswStrategyService_11";
    private static final String PSWSTRATEGYSERVICE_12 = "PswStrategyService_12";
    private static final String PSWSTRATEGYSERVICE_9 = "PswStrategyService_9";
    private static final String PSWSTRATEGYSERVICE_10 = "PswStrategyService_10";
    /**
     * Type value that selects phone-based user lookup and SMS wording; any other type is treated
     * as email.
     */
    public static final String PHONE = "phone";



    /**
     * Client-name maps keyed by type name, each value being a map from language name to localized
     * name; wrapLogInfo fills them through initClient on first use.
     */
    protected static Map<String, Map<String, String>> clientType;
    protected static Map<String, Map<String, String>> thirdAppType;


    //初始化国际化相关客户端名称
    private static void initClient() {
        // Both maps are loaded together, which is why wrapLogInfo checks only thirdAppType for
        // null.
        clientType = SessionComUtil.getClients("CLIENT_TYPE");
        thirdAppType = SessionComUtil.getClients("THIRD_APP_TYPE");
    }

    /**
     * 将日志输出到日志中心
     *
     * @param currentCenter 数据中心账号信息
     * @param logInfo       日志对象
     * @param sessionId     会话id
     * @param si            当前数据中心登录用户会话信息账号及租户id
     */
    public static void addLog(Account currentCenter, LoginLogInfo logInfo, String sessionId, SessionInfo si) {
        // The language read at entry is reused to build the guest session and is set again after
        // the try block.
        Lang oldLangage = LoginLangUtils.getLang();
        try {

            //如果是游客、0用户直接不输出日志
            if (isGuest(logInfo)) {
                return;
            }
            //如果sessionId为空则使用游客的会话id
            if (StringUtils.isEmpty(sessionId)) {
                // An empty session id, as the two-argument overload passes, means there is no
                // logged-in session, so a guest session id and its session data replace sessionId
                // and si; currentCenter must be non-null here.
                sessionId = LoginUtils.getGuestSessionId(currentCenter.getAccountId(), currentCenter.getTenantId(), oldLangage, logInfo.getIp());
                si = SessionUtils.getGuestSessionData(Instance.getClusterName(), currentCenter.getTenantId(), currentCenter.getAccountId(), oldLangage);
            }

            // Remote call by service name; it sends the converted AppLogInfo, not the LoginLogInfo
            // itself, along with the session and client.
            MServiceUtils.invoke(ILogService.class.getSimpleName(), "addLog", sessionId, logInfo.getClientEnum(), si, wrapLogInfo(logInfo, currentCenter));
        } catch (Exception e) {
            // Any failure, including a NumberFormatException from non-numeric user or org ids in
            // wrapLogInfo, is logged here and not rethrown.
            logger.error("addLog异常", e);
        }
        // Runs after either a completed remote call or a logged exception, setting the entry
        // language again.
        LoginLangUtils.setLang(oldLangage);
    }


    /**
     * Logs an authorization-confirm record against an existing session: session data is read
     * through the DAO chosen for that session id, turned into SessionInfo, and sent with the WEB
     * client type. Failures are only logged.
     */
    public static void addAuthOpLog(String sessionId, OperateConfirmLog operateConfirmLog) {
        try {
            SessionDAO sessionDAO = SessionDAOFactory.getSessionDAO(sessionId);
            Map<String, String> sessionInfo = SessionUtils.getSessionInfo(sessionDAO, sessionId);
            SessionInfo info = SessionManager.getSessionInfo(sessionInfo);
            MServiceUtils.invoke(ILogService.class.getSimpleName(), "addLog", sessionId, LoginClientEnum.WEB, info, operateConfirmLog);
        } catch (Exception e) {
            logger.error("addLog异常", e);
        }
    }


    /**
     * 初始化日志对象
     *
     * @param si        用户登录成功后的会话信息
     * @param params    系统参数对象
     * @param operation 操作类别
     * @return
     */
    public static LoginLogInfo initLoginLogInfo(SessionInfo si, SessionParams params, String operation) {
        // Only UserUnLock yields a text here; for every other operation the value is null and
        // getOperationMaps supplies fixed texts.
        String operationName = getOperation(si, operation);
        // Precondition: operation must be non-null, because getOperationMaps switches on it and a
        // null string switch throws.
        Map<String, String> operationMaps = getOperationMaps(operation, operationName);
        // An unknown operation yields empty module and operation texts and keys, but the entry is
        // still built.
        LoginLogInfo loginLogInfo = new LoginLogInfo(si.getUserId(), si.getOrgId(), operationMaps.get(MODULE_NAME), operationMaps.get(OPERATION_NAME));
        loginLogInfo.setClientEnum(params.getClientEnum());
        loginLogInfo.setIp(params.getIP());
        loginLogInfo.setResourceLocationModule(operationMaps.get(RESOURCE_MODULE));
        loginLogInfo.setResourceLocationOperation(operationMaps.get(RESOURCE_OPERATION));
        loginLogInfo.setAppType(params.getAppType());
        return loginLogInfo;
    }


    /**
     * Builds the unlock description by filling the user id into the %s placeholder, so user id
     * 1001 gives the default text 用户：1001解锁成功; any other operation returns null.
     */
    private static String getOperation(SessionInfo si, String operation) {
        String operationText = null;
        if ("UserUnLock".equals(operation)) {
            operationText = ResManager.loadKDString("用户：%s解锁成功", "LoginLogUtils_15", BOS_LOGIN, new Object[]{si.getUserId()});
        }
        return operationText;
    }

    /**
     * 初始化日志对象
     *
     * @param userId    用户Id
     * @param orgId     组织Id
     * @param params    系统参数对象
     * @param operation 操作类别
     * @return
     */
    public static LoginLogInfo initLoginLogInfo(String userId, String orgId, SessionParams params, String operation) {

        // Wraps the ids in a bare SessionInfo so the SessionInfo overload can be reused; no other
        // session data is set.
        SessionInfo sessionInfo = new SessionInfo();
        sessionInfo.setUserId(userId);
        sessionInfo.setOrgId(orgId);
        return initLoginLogInfo(sessionInfo, params, operation);
    }


    /**
     * 按操作类别封装各模块的资源文本及定位key
     *
     * @param operation
     * @return
     */
    private static Map<String, String> getOperationMaps(String operation, String unlockName) {
        Map<String, String> operationMaps = new HashMap<>(8);

        // These empty defaults remain for any operation value not listed in the switch.
        String moduleName = "";
        String operationName = "";
        String resourceLocationModule = "";
        String resourceLocationOperation = "";
        // Each case pairs a default English text with its resource key, and one key can serve
        // several cases; SessionUtils_8, for example, is the module key for remove, logout and
        // timeoutLogout.
        switch (operation) {
            case "login":
                moduleName = "Login";
                operationName = "Successfully logged in";
                resourceLocationModule = SESSION_UTILS_0;
                resourceLocationOperation = SESSION_UTILS_1;
                break;
            case "remove":
                moduleName = "logout";
                operationName = "Kick out the user successfully";
                resourceLocationModule = SESSION_UTILS_8;
                resourceLocationOperation = SESSION_UTILS_3;
                break;
            case "logout":
                moduleName = "logout";
                operationName = "logout successfully";
                resourceLocationModule = SESSION_UTILS_8;
                resourceLocationOperation = SESSION_UTILS_9;
                break;
            case "timeoutLogout":
                moduleName = "logout";
                operationName = "User timeout logout";
                resourceLocationModule = SESSION_UTILS_8;
                resourceLocationOperation = SESSION_UTILS_6;
                break;
            case "passwordError":
                moduleName = "Login";
                operationName = "Password error, login failure";
                resourceLocationModule = SESSION_UTILS_0;
                resourceLocationOperation = LOGINACTION_51;
                break;
            case "IPControl":
                moduleName = "Login";
                operationName = "Login failed,the current user is under IP control. Please contact the administrator.";
                resourceLocationModule = SESSION_UTILS_0;
                resourceLocationOperation = LOGINACTION_21;
                break;
            case "ResetPassword":
                moduleName = "Change user password";
                operationName = "User password changed successfully";
                resourceLocationModule = RESETPASSWORDACTION_49;
                resourceLocationOperation = RESETPASSWORDACTION_50;
                break;
            case "UserLock":
                moduleName = "user lock";
                operationName = "lock successfully";
                resourceLocationModule = PSWSTRATEGYSERVICE_11;
                resourceLocationOperation = PSWSTRATEGYSERVICE_12;
                break;
            // Unlock is the only case whose operation text is passed in, already built with the
            // user id by getOperation.
            case "UserUnLock":
                moduleName = "unlock";
                operationName = unlockName;
                resourceLocationModule = PSWSTRATEGYSERVICE_9;
                resourceLocationOperation = PSWSTRATEGYSERVICE_10;
                break;
            default:
                break;
        }
        // Every path, including default, writes all four keys, so callers always find each key
        // present.
        operationMaps.put(MODULE_NAME, moduleName);
        operationMaps.put(OPERATION_NAME, operationName);
        operationMaps.put(RESOURCE_MODULE, resourceLocationModule);
        operationMaps.put(RESOURCE_OPERATION, resourceLocationOperation);
        return operationMaps;
    }


    /**
     * 如果是游客、0用户直接不输出日志
     *
     * @param logInfo 日志对象
     * @return
     */
    private static boolean isGuest(LoginLogInfo logInfo) {
        // Either a guest id, as judged by LoginUtils, or the literal id "0" makes addLog return
        // early; a null id does not equal "0".
        if (LoginUtils.isGuestUser(logInfo.getUserid())) {
            return true;
        }
        if ("0".equals(logInfo.getUserid())) {
            return true;
        }
        return false;
    }


    /**
     * 将日志输出到日志中心
     *
     * @param currentCenter 数据中心账号信息
     * @param logInfo       日志对象
     */
    public static void addLog(Account currentCenter, LoginLogInfo logInfo) {
        // Passes an empty session id, which routes every call through the guest-session branch of
        // the full overload.
        addLog(currentCenter, logInfo, "", null);
    }

    /**
     * 将自定义日志对象进行转换成日志中心支持的日志对象
     *
     * @param loginLogInfo  自定义日志对象
     * @param currentCenter 数据中心账号信息
     * @return
     */
    private static AppLogInfo wrapLogInfo(LoginLogInfo loginLogInfo, Account currentCenter) {
        if (null == LoginLogUtils.thirdAppType) {
            initClient();
        }
        LoginClientEnum clientEnum = loginLogInfo.getClientEnum();
        Lang lang = LoginLangUtils.getLang();
        String clientType = "";
        // A null client enum leaves clientType empty; otherwise it holds the enum name in upper
        // case, such as MOBILE.
        if (null != clientEnum && StringUtils.isNotEmpty(clientEnum.name())) {
            clientType = clientEnum.name().toUpperCase();
        }
        LogInAppInfo logInfo = new LogInAppInfo();
        // Blank ids become null; non-numeric ids throw NumberFormatException, which the calling
        // addLog catches and logs.
        logInfo.setUserID(StringUtils.isNotBlank(loginLogInfo.getUserid()) ? Long.parseLong(loginLogInfo.getUserid()) : null);
        logInfo.setOrgID(StringUtils.isNotBlank(loginLogInfo.getOrgid()) ? Long.parseLong(loginLogInfo.getOrgid()) : null);
        logInfo.setBizAppID(BIZ_APP_ID);
        logInfo.setBizObjID(BIZ_OBJ_ID);
        logInfo.setOpTime(new Date());
        logInfo.setClientType(clientType);
        logInfo.setClientName(clientType);
        logInfo.setClientIP(loginLogInfo.getIp());
        //模块名称
        logInfo.setOpName(ResManager.loadKDString(loginLogInfo.getModulName(), loginLogInfo.getResourceLocationModule(), BOS_LOGIN));
        //操作描述
        logInfo.setOpDescription(getForceLogoutDesc(ResManager.loadKDString(loginLogInfo.getOperationName(), loginLogInfo.getResourceLocationOperation(), BOS_LOGIN)));
        // currentCenter must be non-null here, since its account and tenant ids are read directly.
        logInfo.setAccountId(currentCenter.getAccountId());
        logInfo.setTenantId(currentCenter.getTenantId());
        // Log type is fixed at 1 for every record built here.
        logInfo.setLogType(1);
        logInfo.setLanguage(lang.name());

        // With an app type, the localized third-party name is used, falling back to the
        // upper-cased app type. Without one, the client type is reused with MOBILE mapped to WEB,
        // so a MOBILE client with no app type keeps client type MOBILE but gets extension name
        // WEB.
        if (kd.bos.util.StringUtils.isNotEmpty(loginLogInfo.getAppType())) {
            String extendClientName = getExtendClientName(loginLogInfo.getAppType().toUpperCase());
            logInfo.setExtendClientName(extendClientName);
        } else {
            clientType = LoginClientEnum.MOBILE.name().equalsIgnoreCase(clientType) ? LoginClientEnum.WEB.name() : clientType;
            logInfo.setExtendClientName(clientType);
        }
        return logInfo;
    }

    /**
     * Picks the entry for the current login language from a language-keyed map; a null map or a
     * missing language gives null.
     */
    public static String getExtendClientName(Map<String, String> client) {
        if (null != client) {
            return client.get(LoginLangUtils.getLang().name());
        }
        return null;
    }

    /**
     * 获取第三方应用国际化名称
     *
     * @param appType 应用类别
     * @return
     */
    public static String getExtendClientName(String appType) {
        // Looks up the app type as given (wrapLogInfo passes it upper-cased); a blank result falls
        // back to the app type itself. This relies on thirdAppType already being loaded, as
        // wrapLogInfo ensures before calling.
        String extendClientName = getExtendClientName(thirdAppType.get(appType));
        if (StringUtils.isNotBlank(extendClientName)) {
            return extendClientName;
        }
        return appType;
    }

    /**
     * 操作描述为"踢出用户成功"时，按租户配置替换操作描述
     *
     * @param operationName
     * @return
     */
    private static String getForceLogoutDesc(String operationName) {
        // The localized kick-out text uses the same key, SessionUtils_3, as the remove operation,
        // so the contains check matches the description built for remove in the current language.
        String forceLogoutText = ResManager.loadKDString("踢出用户成功", SESSION_UTILS_3, BOS_LOGIN);
        String result = "";
        if (StringUtils.isNotEmpty(operationName) && operationName.contains(forceLogoutText)) {
            // The tenant id comes from the request context when one is bound; otherwise the
            // property is read with a null tenant.
            if (RequestContext.get() != null) {
                result = SystemPropertyUtils.getProptyByTenant("force_logout_log_operation_description", RequestContext.get().getTenantId());
            } else {
                result = SystemPropertyUtils.getProptyByTenant("force_logout_log_operation_description", null);
            }
        }
        // An empty property value, or a description that does not match, keeps the original
        // description; the remove description with a configured property returns that property
        // value instead.
        if (StringUtils.isEmpty(result)) {
            return operationName;
        }
        return result;
    }


    /**
     * Builds a verification-code log record from AppLogParams; unlike wrapLogInfo, it writes 0
     * rather than null for unknown user and org ids and uses Lang.get() for the language.
     */
    private static AppLogInfo initAppLogInfo(AppLogParams params) {
        Map<String, String> info = getUserInfo(params.getAccount(), params.getUser(), params.getType(), params.isAdmin());
        LogInAppInfo logInfo = new LogInAppInfo();
        long uid = 0;
        long oid = 0;
        //查不到用户信息时，用户及组织id记为0
        if (StringUtils.isNotBlank(info.get("fid"))) {
            // A non-numeric fid or forgid throws NumberFormatException, which addAppLog catches
            // and logs.
            uid = Long.parseLong(info.get("fid"));
        }
        if (StringUtils.isNotBlank(info.get("forgid"))) {
            oid = Long.parseLong(info.get("forgid"));
        }
        logInfo.setUserID(uid);
        logInfo.setOrgID(oid);
        logInfo.setBizAppID(BIZ_APP_ID);
        logInfo.setBizObjID(BIZ_OBJ_ID);
        logInfo.setOpTime(new Date());
        logInfo.setClientType(params.getClientType());
        logInfo.setClientName(params.getClientType());
        logInfo.setClientIP(params.getIp());
        // An empty opName in params falls back to the localized login text.
        logInfo.setOpName(StringUtils.isNotEmpty(params.getOpName()) ? params.getOpName() : ResManager.loadKDString("登录", SESSION_UTILS_0, BOS_LOGIN));
        logInfo.setOpDescription(getAppResultInfo(params.getType(), params.isResult()));
        logInfo.setAccountId(params.getAccount().getAccountId());
        logInfo.setTenantId(params.getAccount().getTenantId());
        logInfo.setLanguage(Lang.get().name());
        return logInfo;
    }

    /**
     * Chooses SMS or email wording by type and appends success or failure; type phone with result
     * false gives the default texts 发送短信验证码 followed by 失败.
     */
    private static String getAppResultInfo(String type, boolean result) {
        String msg = PHONE.equals(type) ? ResManager.loadKDString("发送短信验证码", "LoginLogUtils_1", BOS_LOGIN) : ResManager.loadKDString("发送邮箱验证码", "LoginLogUtils_0", BOS_LOGIN);
        msg += result ? ResManager.loadKDString("成功", "LoginLogUtils_2", BOS_LOGIN) : ResManager.loadKDString("失败", "LoginLogUtils_3", BOS_LOGIN);
        return msg;
    }

    private static Map<String, String> getUserInfo(Account account, String user, String type, boolean admin) {
        // The admin flag takes precedence, treating the user string as a user name regardless of
        // type; otherwise phone selects lookup by phone and every other type selects lookup by
        // email.
        if (admin) {
            return LoginUserService.getErpUserInfoByUserName(account, user, Lang.get().name());
        }
        if (PHONE.equals(type)) {
            return LoginUserService.getErpUserInfoByPhone(account, user, Lang.get().name());
        }
        return LoginUserService.getErpUserInfoByEmail(account, user, Lang.get().name());
    }


    public static void addAppLog(AppLogParams logInfo) {
        try {
            // The service is resolved locally through ServiceFactory, unlike addLog's call by
            // service name; failures are only logged.
            ILogService logService = ServiceFactory.getService(ILogService.class);
            logService.addLog(initAppLogInfo(logInfo));
        } catch (Exception e) {
            logger.error(e);
        }
    }

    public static AppLogParams initParams(HttpServletRequest servletRequest, Account currentCenter, String phone, String type) {
        // Client type comes from AgentUtil.isMobile and is stored in lower case as mobile or web;
        // the IP is the request's remote host, and the fourth constructor argument is always true.
        String clientType = AgentUtil.isMobile(servletRequest) ? LoginClientEnum.MOBILE.name() : LoginClientEnum.WEB.name();
        return new AppLogParams(currentCenter, phone, type, true, clientType.toLowerCase(),
                NetAddressUtils.getRemoteHost(servletRequest));

    }


}
