/*
 * Builds online-session records and publishes them as JSON to the online-user message queue. login
 * reads the session's attributes through saveSessionHistory, flags the record as a login and sends
 * it. logout sends a record carrying only the encoded session id and the logout flag. sendMsg
 * stamps the login or logout time just before publishing. Errors in reading the session or
 * publishing are logged, never thrown, so a caller's login or logout goes on even if the record is
 * incomplete or lost.
 */
package kd.bos.login.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kd.bos.encrypt.Encrypters;
import kd.bos.login.LoginClientEnum;
import kd.bos.login.mq.onlineUser.MqSessionInfo;
import kd.bos.login.mq.onlineUser.SessionHistoryDTO;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在线用户功能工具类
 *
 * @description 在线用户功能工具类
 */
public class OnlineUserUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(OnlineUserUtil.class);

    /**
     * 组装在线用户记录
     *
     * @param sId     sessionId
     * @param timeOut session过期时间
     */
    public static SessionHistoryDTO saveSessionHistory(String sId, int timeOut) {
        SessionHistoryDTO historyDTO = new SessionHistoryDTO();
        // The id is encoded and set before the try block, so even when reading the session fails
        // the returned record still has its session id, just no sessionInfo.
        String encodedSessionId = Encrypters.encode(sId);
        historyDTO.setSessionId(encodedSessionId);
        try {

            SessionDAO sessionDAO = SessionDAOFactory.getSessionDAO(sId);
            Map<String, String> sessionAttributes = sessionDAO.getAttributesAsMap(new String[]{"modifierId", "language", "userId", "userName", "userOpenId", "orgId", "userType", "loginTime", "yzjAppId", "yzjAppTicket", "loginIP", "accountId", "uid", "accCompanyId", "kdCsrfToken", "api3rdAppId", "api3rdAppNum", "bizPartnerId","loginOrg","client"});
            MqSessionInfo sessionInfo = new MqSessionInfo();
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // loginTime must be stored as yyyy-MM-dd HH:mm:ss; a missing or malformed value makes
            // parse throw, which is caught below and leaves sessionInfo unset.
            Date loginTime = dateFormat.parse(sessionAttributes.get("loginTime"));
            // Expiry is counted from the stored login time, not from now, so a record rebuilt
            // later keeps the original expiry.
            Date expDate = DateUtils.plusSecondsWithDate(loginTime, timeOut);
            sessionInfo.setLanguage(sessionAttributes.get("language"));
            // Create and modify times are the moment the record is built, separate from the
            // session's login time.
            sessionInfo.setCreateTime(date);
            sessionInfo.setModifyTime(date);
            sessionInfo.setModifierId(sessionAttributes.get("modifierId"));
            sessionInfo.setUserid(sessionAttributes.get("userId"));
            sessionInfo.setUsername(sessionAttributes.get("userName"));
            sessionInfo.setUserOpenid(sessionAttributes.get("userOpenId"));
            sessionInfo.setUserType(sessionAttributes.get("userType"));
            sessionInfo.setOrgId(sessionAttributes.get("orgId"));
            sessionInfo.setLoginTime(loginTime);
            sessionInfo.setYzjAppId(sessionAttributes.get("yzjAppId"));
            sessionInfo.setLoginIp(sessionAttributes.get("loginIP"));
            sessionInfo.setYzjAppTicket(sessionAttributes.get("yzjAppTicket"));
            sessionInfo.setLoginOrg(sessionAttributes.get("loginOrg"));
            sessionInfo.setClient(sessionAttributes.get("client"));
            sessionInfo.setAccCompanyId(sessionAttributes.get("accCompanyId"));
            sessionInfo.setKdcsrfToken(sessionAttributes.get("kdCsrfToken"));
            sessionInfo.setApi3rdAppId(sessionAttributes.get("api3rdAppId"));
            sessionInfo.setApi3rdAppNum(sessionAttributes.get("api3rdAppNum"));
            sessionInfo.setBizPartnerId(sessionAttributes.get("bizPartnerId"));
            sessionInfo.setExpiredTime(expDate);
            sessionInfo.setSessionId(encodedSessionId);
            // Day stamp of when the record was built, see getTime.
            sessionInfo.setDatetime(getTime());

            historyDTO.setSessionInfo(sessionInfo);
        } catch (Exception e) {
            // Only the message is logged; login still publishes the record without session
            // details.
            LOGGER.error(e.getMessage());
        }

        return historyDTO;
    }

    /**
     * 更新session登录状态
     *
     * @param sessionId session
     * @param type      登录类型
     * @param timeOut   session过期时间
     */
    public static void login(String sessionId, String type, int timeOut) {
        // The record is fully built before sendMsg, which then overwrites loginTime with the send
        // time.
        SessionHistoryDTO historyDTO = saveSessionHistory(sessionId, timeOut);
        historyDTO.setType(type);
        historyDTO.setLogin(true);
        historyDTO.setLogout(false);
        sendMsg(historyDTO);
    }

    /**
     * 推送在线用户登出消息
     *
     * @param session session信息
     */
    public static void logout(Map<String, String> session) {
        // Only WEB and MOBILE clients publish a logout, and sessions whose apptype is YZJAPI are
        // skipped; a missing client value sends nothing.
        if (LoginClientEnum.WEB.name().equals(session.get("client")) || LoginClientEnum.MOBILE.name().equals(session.get("client"))) {
            if("YZJAPI".equals(session.get("apptype"))) {
                return;
            }
            logout(session.get("sessionId"));
        }
    }

    public static void logout(String sessionId) {
        // No session attributes are read here, only the encoded id, so the message does not depend
        // on the session still holding data.
        SessionHistoryDTO historyDTO = new SessionHistoryDTO();
        historyDTO.setSessionId(Encrypters.encode(sessionId));
        historyDTO.setLogout(true);
        historyDTO.setLogin(false);
        sendMsg(historyDTO);
    }

    /**
     * Returns today's date as an eight-digit number in yyyyMMdd order, so later days compare as
     * larger numbers.
     */
    private static Long getTime() {
        //获取当前时间
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return Long.valueOf(format.format(date));
    }

    /**
     * 推送session信息到mq
     *
     * @param historyDTO session信息
     */
    public static void sendMsg(SessionHistoryDTO historyDTO) {
        // A publisher is created per message and closed in finally, so it is released even when
        // serialization or publishing throws.
        MessagePublisher publisher = MQFactory.get().createSimplePublisher("bos", "svc_onlineuser_queue");
        try {
            // If both flags were set, the login branch wins and no logout time is stamped; with
            // neither set, the record is published with no time stamped.
            if (historyDTO.isLogin()) {
                historyDTO.setLoginTime(new Date());
                historyDTO.setLogin(true);
            } else if (historyDTO.isLogout()) {
                historyDTO.setLogoutTime(new Date());
                historyDTO.setLogout(true);
            }
            publisher.publish(JSONUtils.toString(historyDTO));

        } catch (Exception e) {
            // Publish failures are only logged, so the message is dropped and the caller is not
            // told.
            LOGGER.error("online_mq_error===================>" + e.getMessage());
        } finally {
            publisher.close();
        }
    }

}
