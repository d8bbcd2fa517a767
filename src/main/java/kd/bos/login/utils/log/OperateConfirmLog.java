package kd.bos.login.utils.log;

import kd.bos.log.api.AppLogInfo;

/**
 * 授权操作确认日志，经 LoginLogUtils.addAuthOpLog 写入日志服务
 */
public class OperateConfirmLog extends AppLogInfo {
}
