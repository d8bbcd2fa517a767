/*
 * Records third-party authorization events as business data of entity bos_log_thirdapp_auth.
 * wrapThirdAppLogInfo turns a KDException and the current request into a failure entry with time,
 * status, error resource or message, and request URL. addLog then copies that entry into a new
 * dynamic object and saves it, logging and swallowing any error.
 */
package kd.bos.login.utils.log;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.login.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;

/**
 * 第三方授权日志工具
 */
public class ThirdAppLogUtils {

    private static Log logger = LogFactory.getLog(ThirdAppLogUtils.class);

    /**
     * imtype and errorcode are set only when present and are otherwise left unset; every other
     * field is copied as is, even when null.
     */
    public static void addLog(ThirdAppLogInfo logInfo) {
        try {
            DynamicObject thirdAppLog = BusinessDataServiceHelper.newDynamicObject("bos_log_thirdapp_auth");
            thirdAppLog.set("corpid", logInfo.getCorpid());
            thirdAppLog.set("agentid", logInfo.getAgentid());
            thirdAppLog.set("opdesc", logInfo.getOpdesc());
            thirdAppLog.set("optime", logInfo.getOptime());
            thirdAppLog.set("status", logInfo.getStatus());
            thirdAppLog.set("url", logInfo.getUrl());
            Long thirdType = logInfo.getThirdType();
            if (thirdType != null) {
                thirdAppLog.set("imtype", thirdType);
            }
            String errorCode = logInfo.getErrorcode();
            if (StringUtils.isNotEmpty(errorCode)) {
                thirdAppLog.set("errorcode", errorCode);
            }
            thirdAppLog.set("resourceid", logInfo.getResourceId());
            // Save failures are logged at info level and not rethrown, so the caller's flow
            // continues.
            SaveServiceHelper.save(new DynamicObject[]{thirdAppLog});
        } catch (Exception e) {
            logger.info("ThirdAppLogUtils#addLog error", e);
        }
    }

    /**
     * Status is always "0" for entries built here, and the operation time is the moment of
     * wrapping.
     */
    public static ThirdAppLogInfo wrapThirdAppLogInfo(KDException kde, HttpServletRequest request, boolean resourceExist) {
        ThirdAppLogInfo thirdAppLogInfo = new ThirdAppLogInfo();
        thirdAppLogInfo.setOptime(new Date());
        thirdAppLogInfo.setStatus("0");
        ErrorCode errorCode = kde.getErrorCode();
        String msg = "";
        if (errorCode != null) {
            String resourceId = errorCode.getCode();
            // With resourceExist, the error code becomes the resource id and any non-empty
            // exception args are stored as JSON in opdesc; without it, opdesc holds the plain
            // message instead.
            if (resourceExist) {
                thirdAppLogInfo.setResourceId(resourceId);
                Object[] args = kde.getArgs();
                if (args != null && args.length != 0) {
                    thirdAppLogInfo.setOpdesc(SerializationUtils.toJsonString(args));
                }
            }
            msg = errorCode.getMessage();
        }
        // The exception message is the fallback when there is no error code or its message is
        // empty.
        if (StringUtils.isEmpty(msg)) {
            msg = kde.getMessage();
        }
        if (!resourceExist) {
            thirdAppLogInfo.setOpdesc(msg);
        }
        if (request != null) {
            String queryString = request.getQueryString();
            // The URL is the domain context URL plus the servlet path, with ?query appended only
            // when a query string exists, so path /auth and query a=1 end in /auth?a=1. A null
            // request leaves the URL unset.
            String url = UrlService.getDomainContextUrl() + request.getServletPath() + (queryString != null ? "?" + queryString : "");
            thirdAppLogInfo.setUrl(url);
        }
        return thirdAppLogInfo;
    }
}
