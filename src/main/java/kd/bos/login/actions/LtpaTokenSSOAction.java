/*
 * Handles a single sign-on request that carries a token, a user and a redirect target, and turns
 * it into a logged-in session. The request's language, parameters and tenant code are checked
 * first. The token is then verified against the request's account and the user parameter is looked
 * up as a phone number. On success a new API-client session is created and the browser is
 * redirected. Every failure path answers with the same JSON shape, holding success, error_code and
 * error_desc, and never redirects.
 */
package kd.bos.login.actions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.LoginClientEnum;
import kd.bos.login.api.APILoginError;
import kd.bos.login.lang.LoginLangUtils;
import kd.bos.login.sso.LtpaTokenManager;
import kd.bos.login.user.LoginUserService;
import kd.bos.login.utils.JSONUtils;
import kd.bos.login.utils.LoginUtils;
import kd.bos.login.utils.SessionUtils;
import kd.bos.login.utils.account.LoginAccountFactory;
import kd.bos.util.NetAddressUtils;
import kd.bos.util.RevProxyUtil;
import kd.bos.util.StringUtils;

public class LtpaTokenSSOAction {
  private static final String BOS_LOGIN = "bos-login";
  private static Log logger = LogFactory.getLog(LtpaTokenSSOAction.class);
  
  private static final String LTPALOGINERR_NO_USER = "1";
  /**
   * Used as error_code both when the token fails verification and for any failure that is not a
   * KDException.
   */
  private static final String LTPALOGINERR_TOKEN_UNVALID = "2";
  private static final String LTPALOGINERR_PARA_UNVALID = "3";
  
  public void ltpaTokenLogin(HttpServletRequest request, HttpServletResponse response) throws IOException{
    // The language is resolved and set before any message is loaded, so every error_desc built
    // below comes out in the caller's language.
    Lang lang = LoginLangUtils.getLoginLanguage(request);
    LoginLangUtils.setLang(lang);
    
    final String token = request.getParameter("token");
    final String redirect = request.getParameter("redirect");
    final String user = request.getParameter("user");
    // The tenant comes from the reverse-proxy tenant code rather than from a parameter, and a
    // blank value is rejected with the other parameter errors.
    String tenantId = RevProxyUtil.getTenantCode(request);
    
    try{
    	 /* 入参校验 */
        if (StringUtils.isEmpty(token)
                || StringUtils.isBlank(redirect)
                || StringUtils.isEmpty(user)
                || StringUtils.isBlank(tenantId)) {
            throw new KDException(new ErrorCode("LTPALOGINERR_PARA_UNVALID",
                    ResManager.loadKDString("Http请求的参数无效。", "LtpaTokenSSOAction_0", BOS_LOGIN, new Object[0])), new Object[0]);
        }
        // The redirect must point back into this environment; the check runs before the token is
        // touched, so an outside target never gets a session or a redirect.
        if (!LoginUtils.isSelfEnvironment(redirect, request)) {
            throw new KDException(new ErrorCode("LTPALOGINERR_PARA_UNVALID",
                    ResManager.loadKDString("Http请求的参数无效。", "LtpaTokenSSOAction_0", BOS_LOGIN, new Object[0])), new Object[0]);
        }
        
        Account currentCenter = LoginAccountFactory.createInstanceByHttpRequest(request, Optional.empty()).getAccount();
        
        // A failed verification is answered directly with code "2" and a message naming the user
        // and token, then returns without throwing, so this case is not logged.
        boolean tokenOK = LtpaTokenManager.verifyToken(currentCenter, token, user);
        if(tokenOK == false){
        	String ltpaJson = getLtpaResponse(false, LTPALOGINERR_TOKEN_UNVALID, String.format(ResManager.loadKDString("用户[%1s]的token[%2s]无效。", "LtpaTokenSSOAction_1", BOS_LOGIN, new Object[0]), user, token));
        	ActionUtil.writeResponseJson(response, ltpaJson);
        	return;
        }
        
        // The user parameter is treated as a phone number; an empty map means no matching user in
        // this account.
        Map<String, String> userInfo = LoginUserService.getErpUserInfoByPhone(currentCenter, user, lang.name());
        if (userInfo.size() <= 0) {
            throw new KDException(APILoginError.API_REQUEST_INVALID_PARAMETERS, ResManager.loadKDString("用户不存在，请联系系统管理员进行人员同步。", "LtpaTokenSSOAction_5", BOS_LOGIN, new Object[0]));
        }
        
        // The user's id is read from the fid entry, and the session cannot be created without it.
        String userId = userInfo.get("fid");
        if (StringUtils.isEmpty(userId)) {
            throw new KDException(APILoginError.API_REQUEST_INVALID_PARAMETERS, ResManager.loadKDString("参数错误，用户不存在。", "LtpaTokenSSOAction_2", BOS_LOGIN, new Object[0]));
        }
        
        // The session is created before the redirect so the browser already holds it when it
        // reaches the target page.
        SessionUtils.createNewSession(request, response, currentCenter, LoginLangUtils.getLoginLanguage(request), NetAddressUtils.getRemoteHost(request), userInfo, LoginClientEnum.API);
        response.sendRedirect(redirect);
        
    }catch (KDException ex) {
        logger.error(ex);
        
        // The error_code written out is whatever the exception's ErrorCode returns from getCode,
        // and error_desc is the exception message.
        ErrorCode code = ex.getErrorCode();
      
        String resp = getLtpaResponse(false, String.valueOf(code.getCode()), ex.getMessage());
        ActionUtil.writeResponseJson(response, resp);
    	
    } catch (Exception e){
    	// Anything else, such as a runtime failure in lookup or session creation, is reported with
    	// code "2" and a generic system-error message.
    	logger.error(e);
    	String resp = getLtpaResponse(false, LTPALOGINERR_TOKEN_UNVALID, ResManager.loadKDString("系统错误，请联系系统管理员\n", "LtpaTokenSSOAction_6", BOS_LOGIN, new Object[0]));
        ActionUtil.writeResponseJson(response, resp);
    }
  }
  
  /**
   * Builds the response map and serialises it; every call in this class passes false for success.
   */
  private static String getLtpaResponse(boolean success, String errCode, String msg) throws IOException{
	  Map<String,Object> ltpaEx = new HashMap<String,Object>();
	  ltpaEx.put("success", success);
	  ltpaEx.put("error_code", errCode);
	  ltpaEx.put("error_desc", msg);
	  return JSONUtils.toString(ltpaEx);
  }
}
