/*
 * Runs one single sign-on request against a third-party identity source and turns it into a local
 * session decision. The constructor loads the app's SSO config and validates the request. It
 * resolves the tenant number and account, then picks one handler that every later step uses. auth
 * gets the third-party result, maps it to a local user, creates a session, runs the YZJ token step
 * and returns SET. retryAuth decides whether an existing session is kept or reset, and
 * callSSOLogin sends the browser to the third-party login. currentCenter is shared state:
 * getUserAuthResult can replace it, so every step after it uses the switched account.
 */
package kd.bos.login.sso;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.LoginClientEnum;
import kd.bos.login.model.SSOAuthConfig;
import kd.bos.login.service.ThirdAppService;
import kd.bos.login.thirdauth.AllSSOHandler;
import kd.bos.login.thirdauth.ThirdSSOAuthHandler;
import kd.bos.login.thirdauth.UserAuthResult;
import kd.bos.login.utils.AgentUtil;
import kd.bos.login.utils.BeanUtils;
import kd.bos.login.utils.Constants;
import kd.bos.login.utils.LoginUtils;
import kd.bos.login.utils.SessionUtils;
import kd.bos.login.utils.account.LoginAccountFactory;
import kd.bos.login.yunzhijia.YZJSpecialUtils;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.util.JSONUtils;
import kd.bos.util.NetAddressUtils;

import org.apache.commons.lang3.StringUtils;

/**
* 单点登录授权
*/
public class SSOAuth implements ISSOAuth,ISSOLogin{
	
    private static Log logger = LogFactory.getLog(SSOAuth.class);
    /**
     * Resource project name passed to ResManager.loadKDString when loading the localized error
     * text below.
     */
    private static final  String   BOS_LOGIN = "bos-login"; 
    /**
     * Used both as the request parameter name and as the session attribute name, so the two values
     * can be compared directly.
     */
    private static final  String   ACCOUNT_ID = "accountId";   //账套ID
	private HttpServletRequest request;
	private HttpServletResponse response;
	private String tenantNo;
	/**
	 * Starts as the account resolved from the request; tryChangeAccount may replace it after a
	 * successful third-party result.
	 */
	private Account currentCenter;//当前帐套信息
	/**
	 * Chosen once in init; every later call (auth, retry, callback, login redirect, success
	 * notification) goes through this handler.
	 */
	private ThirdSSOAuthHandler ssoAuthHandler;
	private SSOAuthConfig ssoAuthConfig;
	private SSOAuthValidator validator = new SSOAuthValidator();
	
	public SSOAuth(HttpServletRequest request,HttpServletResponse response) {
		init(request,response);
	}
	
	private void init(HttpServletRequest request,HttpServletResponse response){
		
		//获取应用单点登录配置
		ssoAuthConfig = ThirdAppService.getThirdSSOAuthConfig(request.getParameter("app_client_id"), request.getParameter("thirdAccountId"), "1");
		// Throws a PARAM_ERROR KDException when the request yields no tenant number, so nothing
		// below runs without one.
		validator.checkParam(request);
		// The account-level check runs only when the config has no integration mode; it throws
		// unless the account has an SSO plugin and the third-party source type.
		if(StringUtils.isBlank(ssoAuthConfig.getIntegMode())){
			validator.checkOpenSSOByMC(request);
		}
		this.request = request;
		this.response = response;
		
		this.tenantNo = SSOAnalysis.getTenantNoForSSO(request);
		this.currentCenter = SSOAnalysis.getAccountForSSO(request);
		
		// Mode "0" selects the built-in multi-tenant handler. Any other value, including blank,
		// loads a bean by name, and a non-blank plugin in the config wins over the account's. For
		// example, with a blank config plugin and account plugin "X", bean "X" is used.
		if("0".equals(ssoAuthConfig.getIntegMode())){
			this.ssoAuthHandler = new MultiTenantSSOAuth();
		}else{
			String ssoPlugin = currentCenter.getSsoPlugin();
			if(StringUtils.isNotBlank(ssoAuthConfig.getSsoPlugin())){
				ssoPlugin = ssoAuthConfig.getSsoPlugin();
			}
			// A bean that is not a ThirdSSOAuthHandler fails here with a ClassCastException.
			this.ssoAuthHandler = (ThirdSSOAuthHandler)BeanUtils.getBean(ssoPlugin);
		}
		
	}
	
	@Override
	public SSOAuthResult retryAuth(String sessionId) {
		
		//Session会话信息
		SessionDAO sessionDAO = SessionDAOFactory.getSessionDAO(sessionId);
		// Of these attributes, only accountId is consulted below.
		Map<String, String> sessionInfo = sessionDAO.getAttributesAsMap(new String[]{"tenantId","sandboxId","language","userId","userName","userOpenId","orgId","userType","yzjAppId","yzjAppTicket","accountId","uid","loginOrg","client"});
		String accountId = request.getParameter(ACCOUNT_ID);
		//切换账套,清空会话session
		if(StringUtils.isNotBlank(accountId)){
			if(!accountId.equals(sessionInfo.get(ACCOUNT_ID))){
				return SSOAuthResult.reset();
			}
		}
		//是否需要再认证
		String oldUserId = LoginUtils.getUserIdFromSession(sessionDAO, sessionId);
		boolean needSSOAuth4UserChange = ssoAuthHandler.isNeedSSOAuth4UserChange(request);
		// Re-authentication happens only when the session already has a user and the handler asks
		// for a user-change check. getUserAuthResult throws on a failed third-party result.
		if(StringUtils.isNotBlank(oldUserId) && needSSOAuth4UserChange){
			UserAuthResult uar = getUserAuthResult();
			Map<String, String> userInfo = matchUserInfo(uar);
			if(userInfo == null){//第三方认证信息无法映射本地用户,则不处理，保持当前session会话
				return SSOAuthResult.donothing();
			}
			if(!oldUserId.equals(userInfo.get("fid"))){//如果session会话中的用户与本次登录的用户不一致,则清空session
				return SSOAuthResult.reset();
			}
		}
		
		return SSOAuthResult.donothing();
	}
	
	/**
	 * getUserAuthResult must run first, because it may switch currentCenter, which matchUserInfo,
	 * createSession and the YZJ step all read.
	 */
	@Override
	public SSOAuthResult auth() {
		
		//获取用户授权信息
		UserAuthResult uar = getUserAuthResult();
		
		//匹配 userInfo
		Map<String, String> userInfo = matchUserInfo(uar);
		
		//创建新的session
		String session = createSession(userInfo,uar);
		
		//云之家特殊处理
		processForYZJSpecialVer(uar,userInfo);
		
		return SSOAuthResult.set(session);
	}
	
	@Override
	public void callSSOLogin(String redirectUrl) {
		// The default target is the handler's ERP callback for this tenant and account; a
		// non-blank redirectUrl replaces it.
		String site = ssoAuthHandler.getERPCallback(request,tenantNo,currentCenter.getAccountId());
		if(StringUtils.isNotBlank(redirectUrl)){
			site = redirectUrl;
		}
		ssoAuthHandler.callTrdSSOLogin(request, response,site);
	}

	
	/**
	* 获取用户（第三方）授权信息
	* @return
	  */
	private UserAuthResult getUserAuthResult(){
		UserAuthResult uar = ssoAuthHandler.getTrdSSOAuth(request, response);
		// The account switch runs before validation. tryChangeAccount leaves the account unchanged
		// for a null or failed result, and checkAuth then throws.
		currentCenter = tryChangeAccount(uar);
		validator.checkAuth(uar);
		return uar;
	}
	
	/**
	* 尝试切换账套
	* @param uar
	* @return
	  */
	private Account tryChangeAccount(UserAuthResult uar){
		if(uar == null || !uar.isSucess()){
			return currentCenter;
		}
		Account acc = currentCenter;
		// A non-blank account id in the third-party result loads that account under the same
		// tenant number.
		if(StringUtils.isNotBlank(uar.getAccountId())){
			acc = LoginAccountFactory.createInstanceByCustom(uar.getAccountId(),tenantNo).getAccount();
		}
		return acc;
	}
	
	/**
	* 从本地获取用户信息（授权信息与本地用户匹配）
	* @param uar
	* @return
	  */
	private Map<String, String> matchUserInfo(UserAuthResult uar){
		
		// The language comes from the request and the result, and the last flag is true for
		// non-mobile clients. String.valueOf turns a null user into "null".
		Map<String, String> userInfo = LoginUtils.getUserInfoByUserResultByType(
				SSOAnalysis.getLangForSSO(request,uar),currentCenter,uar,String.valueOf(uar.getUser()),!AgentUtil.isMobile(request));
		if(userInfo != null && uar.getHeaderParmas() != null){
			// The empty value is stored first so the key is present even when JSON serialization
			// fails and only a warning is logged.
			userInfo.put("ssoParmas", "");
			try {
				String ssoHeaderParmasStr = JSONUtils.toString(uar.getHeaderParmas());
				userInfo.put("ssoParmas", ssoHeaderParmasStr);
			} catch (IOException ex) {
				logger.warn(ex);
			}
		}
		return userInfo;
		
	}
	
	
	/**
	 * 创建新的session,并记住当前类
	 * @param userInfo
	 * @param uar
	 * @return
	 */
	private String createSession(Map<String, String> userInfo,UserAuthResult uar){
		
		LoginClientEnum loginClient = AgentUtil.isMobile(request)?LoginClientEnum.MOBILE:LoginClientEnum.WEB;
		String sessionId = SessionUtils.createNewSession(request, response, currentCenter, SSOAnalysis.getLangForSSO(request,uar), NetAddressUtils.getRemoteHost(request), userInfo, loginClient);

		// The handler is registered under the current (possibly switched) account's ssoPlugin
		// name, even when it was chosen from the config plugin or mode "0".
		AllSSOHandler.putHander(currentCenter.getSsoPlugin(), ssoAuthHandler);
		// The handler is notified only after the session exists, so it receives the new session
		// id.
		ssoAuthHandler.processSucceedLogin(request,sessionId);
		
		return sessionId;
	}
	
	
	/**
	 * 处理云之家系统登录的特殊处理，比如：生成lk
	 * @param uar
	 * @param userInfo
	 */
	private void processForYZJSpecialVer(UserAuthResult uar,Map<String, String> userInfo){
		//非超级管理员的云之家用户生成lk
		if(!"administrator".equals(String.valueOf(uar.getUser())) && LoginUtils.isYZJSpecialVersion(currentCenter)){
			String openId = userInfo.get("fopenid");
			// A blank openid throws before any token is requested.
			if(StringUtils.isBlank(openId)){
				throw new KDException(Constants.KD_WEB_EXCEPTION, new Object[]{ResManager.loadKDString("人员没有openid，需要同步云之家数据。", "LoginFilter_22", BOS_LOGIN, new Object[0])});
			}
			String eid = YZJSpecialUtils.getYZJEid(currentCenter);
			String lkToken = YZJSpecialUtils.getWebLoginToken(currentCenter,eid,userInfo.get("fopenid"));
			// The token is cached under the local user fid with a lifetime argument of 60, which
			// the trailing comment describes as one minute.
			LoginUtils.setYZJLKCache(userInfo.get("fid"), lkToken,60);//设置一分钟LK
		}
	}
	
}
