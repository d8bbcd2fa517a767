/*
 * Serves the HTTP endpoints for voiceprint and face login, joining a polling browser to a
 * recognition service through per-token login cache entries. A client gets a six-digit token from
 * getVoiceToken. AICallbackByDarwin, or toVoiceLogin after identifying an uploaded audio file,
 * stores a user id under that token. AILoginPoll reads and removes that id, creates a web session
 * and stores the session id under the token; generateSessionId polls AiUtils for a session id for
 * the token. The saying-flag endpoints share one cache entry, and collectFaceImg passes face
 * images to FaceLoginService.
 */
package kd.bos.login.actions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileItemParser;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.CacheLoginData;
import kd.bos.login.LoginClientEnum;
import kd.bos.login.ai.model.CollectImgModel;
import kd.bos.login.ai.service.FaceLoginService;
import kd.bos.login.lang.LoginLangUtils;
import kd.bos.login.model.AIResponseModel;
import kd.bos.login.model.UserScore;
import kd.bos.login.model.VoiceprintRecResultModel;
import kd.bos.login.user.LoginUserService;
import kd.bos.login.utils.AiUtils;
import kd.bos.login.utils.LoginUtils;
import kd.bos.login.utils.SecurityUtils;
import kd.bos.login.utils.SessionUtils;
import kd.bos.login.utils.account.LoginAccountFactory;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.JSONUtils;
import kd.bos.util.NetAddressUtils;
import kd.bos.util.RevProxyUtil;
import kd.bos.util.StringUtils;

public class AILoginAction {
    /**
     * "token" is both the request parameter name and the JSON field name in replies, so clients
     * send back the same key they received.
     */
    private static final String HCODE_TOKEN = "token";
    private static final String HCODE_USERNAME = "username";
    private static final String SAYING = "saying";
    private static final String ACCOUNT_ID = "accountId";
    private static final String SUCCESS = "success";
    private static final String BOS_LOGIN = "bos-login";
    private static Log logger = LogFactory.getLog(AILoginAction.class);
    /**
     * When this system property is set, toVoiceLogin passes its value as the tenant number while
     * resolving the account.
     */
    private static final String KEY_SHOWTENANT_NUMBER = "Show_Tenant_No";

    /**
     * 获取声纹随机字符串
     *
     * @param servletRequest
     * @param servletResponse
     * @throws IOException
     */
    public void getVoiceToken(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
            throws IOException {
        String path = servletRequest.getRequestURI();
        if (logger.isDebugEnabled()) {
            logger.debug("getVoice path=" + path);
        }
        Map<String, Object> mpData = new HashMap<>();
        // The token is registered with AiUtils before it is returned, and AICallbackByDarwin
        // checks voice callbacks against AiUtils.isEffectiveToken.
        String token = getRandomString(6);
        mpData.put(HCODE_TOKEN, token);
        AiUtils.addVoiceToken(token);
        String sJson = JSONUtils.toString(mpData);
        ActionUtil.writeResponseJson(servletResponse, sJson);
    }

    /**
     * Builds a string of decimal digits in which no digit equals the one just before it, so length
     * 6 may give "471936" but never "447193". Digits further apart may still repeat. If no strong
     * SecureRandom algorithm is available, the error is logged and an empty string is returned.
     */
    private String getRandomString(int length) {
        String base = "0123456789";
        //这是个基础值，可以自改
        SecureRandom random = null;
        try {
            random = SecureRandom.getInstanceStrong();
        } catch (NoSuchAlgorithmException e) {
            logger.error(e);
        }
        StringBuilder sb = new StringBuilder();
        if (random == null) {
            return sb.toString();
        }
        int formerNum = 0;
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());

            if (i > 0) {
                while (number == formerNum) {
                    number = random.nextInt(base.length());
                }
            }
            sb.append(base.charAt(number));
            formerNum = number;
        }
        return sb.toString();
    }

    /**
     * 声纹登录前端轮询
     *
     * @param servletRequest
     * @param servletResponse
     * @throws IOException
     */
    public void AILoginPoll(HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException {
        String token = servletRequest.getParameter(HCODE_TOKEN);
        // A missing token, or a token with no stored user id yet, returns without writing any
        // response body.
        if (StringUtils.isEmpty(token)) {
            return;
        }
        try {
            Lang lang = LoginLangUtils.getLoginLanguage(servletRequest);
            String cacheType = CacheLoginData.getType4AILogin(token);
            Map<String, String> mpVoiceLogin = CacheLoginData.getCache(cacheType);
            String userId = mpVoiceLogin.get("userId");
            if (StringUtils.isEmpty(userId)) {
                return;
            }
            //前端轮询声纹接口，表明声纹登录操作触发，可以删除userId缓存
            CacheLoginData.remove(cacheType);
            String accountIdParameter = mpVoiceLogin.get(ACCOUNT_ID);
            RevProxyUtil.getTenantCode(servletRequest);

            String pollType = servletRequest.getParameter("pollType");
            // For face polls the account is resolved from the request itself; for any other
            // pollType it comes from the accountId held in the cached entry.
            if("face".equals(pollType)){
                accountIdParameter = LoginAccountFactory.createInstanceByHttpRequest(servletRequest, Optional.empty()).getAccountId();
            }

            Account currentCenter =
                    LoginAccountFactory.createInstanceByCustom(accountIdParameter, servletRequest).getAccount();
            Map<String, String> userInfo = LoginUserService.getErpUserInfo(currentCenter, userId, lang.name());
            // getErpUserInfo reports a found user with success equal to "1". Any other value gives
            // a status "0" reply with an empty URL and username.
            if ("1".equalsIgnoreCase(userInfo.get(SUCCESS))) {

                String userName = kd.bos.login.utils.StringUtils.getStringValue(userInfo.get("ftruename"), "");
                String userOpenId = kd.bos.login.utils.StringUtils.getStringValue(userInfo.get("fopenid"), "");
                //头像放在用户信息里了
                String avatar = kd.bos.login.utils.StringUtils.getStringValue(userInfo.get("favatar"), "");

                // The session is created with LoginClientEnum.WEB whatever way the user was
                // recognised.
                String sessionId =
                        SessionUtils.createNewSession(servletRequest, servletResponse, currentCenter,
                                LoginLangUtils.getLoginLanguage(servletRequest),
                                NetAddressUtils.getRemoteHost(servletRequest), userInfo, LoginClientEnum.WEB);
                if (!StringUtils.isEmpty(sessionId)) {
                    Map<String, String> tokenSession = new HashMap<>();
                    tokenSession.put("sessionid", sessionId);
                    // The session id is stored in a cache entry keyed by the token, separate from
                    // the user-id entry removed above. cacheSessionId additionally binds the
                    // user's open id to the session.
                    String type = CacheLoginData.getType4AILoginSession(token);
                    CacheLoginData.setAttributes(type, tokenSession);
                    //创建一个User ID和SessionID的映射
                    AiUtils.cacheSessionId(userOpenId, sessionId);
                    String formId = servletRequest.getParameter("formId");
                    // Without a formId the reply points to the main console, so URL becomes
                    // "index.html#/dform?formId=pc_main_console".
                    if (StringUtils.isEmpty(formId)) {
                        formId = "pc_main_console";
                    }
                    Map<String, String> mpData = new HashMap<>();
                    mpData.put("status", "1");
                    mpData.put("URL", String.format("index.html#/dform?formId=%s", formId));
                    mpData.put(HCODE_USERNAME, userName);
                    //头像
                    mpData.put("avatar", avatar);
                    String sJson = JSONUtils.toString(mpData);
                    ActionUtil.writeResponseJson(servletResponse, sJson);
                }
            } else {
                logger.info(String.format("@AI....前端轮询失败，找不到用户,user:%s", userId));
                Map<String, String> mpData = new HashMap<>();
                mpData.put("status", "0");
                mpData.put("URL", "");
                mpData.put(HCODE_USERNAME, "");
                String sJson = JSONUtils.toString(mpData);
                ActionUtil.writeResponseJson(servletResponse, sJson);
            }
        } catch (KDException ex) {
            logger.error(ex);
            ErrorCode code = ex.getErrorCode();
            String resp = LoginUtils.getLoginResponse(String.valueOf(code.getCode()), ex.getMessage());
            ActionUtil.writeResponseJson(servletResponse, resp);
        } catch (Exception e) {
            logger.error(e);
            String resp = LoginUtils.getLoginResponse("1",
                    ResManager.loadKDString("系统错误，请联系系统管理员\n", "AILoginAction_1", BOS_LOGIN, new Object[0]));
            ActionUtil.writeResponseJson(servletResponse, resp);
        }
    }

    /**
     * 火眼回调接口
     *
     * @param servletRequest
     * @param servletResponse
     * @throws IOException
     */
    public void AICallbackByDarwin(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
            throws IOException {
        String userId = servletRequest.getParameter("userid");
        String token = servletRequest.getParameter(HCODE_TOKEN);
        String loginType = servletRequest.getParameter("loginType");
        // Always writes a JSON reply containing a success flag; when a check fails, msg says which
        // one.
        Map<String, Object> mpData = AICallbackByDarwin(userId, token, loginType);
        String sJson = JSONUtils.toString(mpData);
        ActionUtil.writeResponseJson(servletResponse, sJson);
    }

    /**
     * 保存相关信息在缓存中
     *
     * @param userId
     * @param token
     * @return
     */
    private Map<String, Object> AICallbackByDarwin(String userId, String token, String loginType) {
        Map<String, Object> mpData = new HashMap<>();
        // When userId or token is empty, nothing is cached and msg names the empty value; userId
        // is reported when both are empty.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(token)) {
            mpData.put(SUCCESS, false);
            String msg = StringUtils.isEmpty(userId)?"userId is empty.":"token is empty.";
            mpData.put("msg", msg);
        } else {
            // Only voice callbacks validate the token through AiUtils. Any other loginType,
            // including none, is accepted with success true.
            if("voice".equals(loginType)){
                boolean isSuccess = AiUtils.isEffectiveToken(token);
                mpData.put(SUCCESS, isSuccess);
                if(!isSuccess){
                    mpData.put("msg", "token "+token+" is invalid.");
                    return mpData;
                }
            }else{
                mpData.put(SUCCESS, true);
            }
            Map<String, String> mpVoiceCache = new HashMap<>();
            mpVoiceCache.put("userId", userId);
            // The user id is cached under the token's AI-login cache type, the same type
            // AILoginPoll reads and then removes.
            String cacheType = CacheLoginData.getType4AILogin(token);
            CacheLoginData.setAttributes(cacheType, mpVoiceCache);
        }
        return mpData;
    }

    public void toVoiceLogin(HttpServletRequest servletRequest, HttpServletResponse servletResponse) {
        try {
            // Handles an uploaded voice sample. It rejects file names that are not audio and posts
            // the audio with groupId to the voiceprint service. On a match it logs the recognised
            // user in through the private toVoiceLogin and writes that result as JSON.
            Lang lang = LoginLangUtils.getLoginLanguage(servletRequest);
            LoginLangUtils.setLang(lang);
            // Per the servlet API, the character encoding only affects parameters and body parsed
            // after it is set, so it precedes getParameter and FileItemParser.
            servletRequest.setCharacterEncoding("UTF-8");
            String groupId = servletRequest.getParameter("groupId");
            //只取一个文件
            FileItem fileItem = FileItemParser.parseHttpRequest(servletRequest);
            if (!AiUtils.isLegalAudioFile(fileItem.getFileName())) {
                AIResponseModel result = new AIResponseModel(false, "File " +
                        fileItem.getFileName() + " is illegal. Only audio file is permitted.");
                String sJson = JSONUtils.toString(result);
                ActionUtil.writeResponseJson(servletResponse, sJson);
                return;
            }
            List<HttpClientUtils.FormDataEntity> formDatas = new ArrayList<>();
            formDatas.add(new HttpClientUtils.FormDataEntity("file", fileItem.getInputStream(), fileItem.getFileName()));
            formDatas.add(new HttpClientUtils.FormDataEntity("groupId", groupId));
            formDatas.add(new HttpClientUtils.FormDataEntity("realtime", "no"));
            AIResponseModel openIdResult = voiceprintRecognize(formDatas);
            if (!openIdResult.isSuccess()) {
                String sJson = JSONUtils.toString(openIdResult);
                ActionUtil.writeResponseJson(servletResponse, sJson);
                return;
            }
            // On success the data is the recognised user id string. It serves both as the open id
            // for the login and as the user id registered for the token.
            String openId = (String) openIdResult.getData();
            String token = servletRequest.getParameter(HCODE_TOKEN);
            String tenantNo = System.getProperty(KEY_SHOWTENANT_NUMBER);
            Account currentCenter =
                    LoginAccountFactory.createInstanceByHttpRequest(servletRequest, Optional.ofNullable(tenantNo)).getAccount();

            AIResponseModel voiceLoginResult = toVoiceLogin(currentCenter, openId, token, lang.name());
            String sJson = JSONUtils.toString(voiceLoginResult);
            ActionUtil.writeResponseJson(servletResponse, sJson);
        } catch (KDException ex) {
            logger.error(ex);
            ErrorCode code = ex.getErrorCode();
            try {
                String resp = LoginUtils.getLoginResponse(String.valueOf(code.getCode()), ex.getMessage());
                ActionUtil.writeResponseJson(servletResponse, resp);
            } catch (IOException e) {
                logger.error(e);
            }
        } catch (Exception e) {
            logger.error(e);
            // A non-KDException failure is wrapped in a loginBizException, so the reply uses that
            // code with a generic message. An IOException while writing either error reply is only
            // logged.
            KDException kdEx = new KDException(LoginErrorCode.loginBizException,
                    new Object[] {ResManager.loadKDString("系统错误，请联系系统管理员。", "LoginAction_0", BOS_LOGIN, new Object[0])});
            try {
                String resp = LoginUtils.getLoginResponse(String.valueOf(kdEx.getErrorCode().getCode()),
                        kdEx.getMessage());
                ActionUtil.writeResponseJson(servletResponse, resp);
            } catch (IOException ex) {
                logger.error(ex);
            }
        }
    }

    /**
     * 声纹登录
     *
     * @param currentCenter
     * @param openId
     * @param token
     * @param language
     */
    private AIResponseModel toVoiceLogin(Account currentCenter, String openId, String token, String language)
            throws IOException, KDException {
        // Registers the recognised id for the token and waits for a session before looking up the
        // user's display name. A failed or timed-out wait is returned unchanged. A KDException
        // from the user lookup is logged and rethrown to the servlet handler.
        AIResponseModel sessionResult = generateSessionId(openId, token);
        if (!sessionResult.isSuccess()) {
            return sessionResult;
        }
        String sSessionId = (String) sessionResult.getData();
        Map<String, Object> result = new HashMap<>();
        result.put("sessionid", sSessionId);
        try {
            Map<String, String> userInfo = LoginUserService.getErpUserInfo(currentCenter, openId, language);
            result.put(HCODE_USERNAME, userInfo.get("ftruename"));
            result.put("userid", openId);
        } catch (KDException e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
        return new AIResponseModel(true, result);
    }

    /**
     * 验证AI.Cloud回调是否有效，并尝试生成SessionId结果
     *
     * @param userId
     * @param token
     * @return
     */
    private AIResponseModel generateSessionId(String userId, String token) {
        // Reuses the callback logic with loginType "voice", so the token must pass AiUtils
        // validation and the user id is cached for AILoginPoll to find.
        Map<String, Object> resultMap = AICallbackByDarwin(userId, token, "voice");
        boolean isValid = (Boolean) resultMap.get(SUCCESS);
        if (!isValid) {
            return new AIResponseModel(false, resultMap.get("msg"));
        } else {
            String sSessionId = "";
            // Waits up to 4000 ms, checking every 500 ms. Checks fall at roughly 0, 500, … 4000
            // ms, about nine in all, and the first check after more than 4000 ms returns a
            // time-out failure. The loop ends only by returning.
            long iLoginTimeOut = 4000;
            long waitTime = 500;
            long timeStart = System.currentTimeMillis();
            while (true) {
                long timeEnd = System.currentTimeMillis();
                if (timeEnd - timeStart > iLoginTimeOut) {
                    return new AIResponseModel(false, "login time out, waiting time is " + iLoginTimeOut + " ms");
                } else {
                    sSessionId = AiUtils.getTokenSessionId(token);
                    if (sSessionId != null && !sSessionId.isEmpty()) {
                        return new AIResponseModel(true, sSessionId);
                    }
                    try {
                        Thread.sleep(waitTime);
                    } catch (InterruptedException e) {
                        //由于InterruptedException抛出时会清理中断状态，此处恢复中断异常
                        logger.error("voiceprint login occur an InterruptedException!", e);
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    /**
     * 声纹识别
     *
     * @param formDatas
     * @return
     */
    private AIResponseModel voiceprintRecognize(List<HttpClientUtils.FormDataEntity> formDatas) throws IOException {
        //语音说话人的识别接口
        String voiceprintRecUrl = System.getProperty("AI.voiceprint.rec.url");
        // An unset or empty AI.voiceprint.rec.url system property falls back to the built-in
        // service address.
        if (voiceprintRecUrl == null || voiceprintRecUrl.isEmpty()) {
            voiceprintRecUrl = "http://ai.voiceprint-service.example:8888/rest/api/voiceprint/identifyFile";
        }
        String result = HttpClientUtils.postFormData(voiceprintRecUrl, null, formDatas);
        VoiceprintRecResultModel model = JSONUtils.cast(result, VoiceprintRecResultModel.class);
        // A null or empty result list gives a "voiceprint is not found." failure. The same failure
        // follows below when no entry has a user id.
        if (model.getResultList() == null || model.getResultList().isEmpty()) {
            return new AIResponseModel(false, "voiceprint is not found.");
        } else {
            List<UserScore> userScores = model.getResultList();
            // Entries are sorted by UserScore's own ordering, and the first one with a non-empty
            // user id is returned, so that ordering decides which candidate wins.
            Collections.sort(userScores);
            for (int i = 0; i < userScores.size(); i++) {
                String userId = userScores.get(i).getUserId();
                if (userId != null && !userId.isEmpty()) {
                    return new AIResponseModel(true, userId);
                }
            }
            return new AIResponseModel(false, "voiceprint is not found.");
        }
    }

    public void getVoiceSayingFlag(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
            throws IOException {
        // The cache type takes no token, so every caller reads the same flag, the one last set by
        // setVoiceSayingFlag. An unset flag is reported as "0", and a missing cache map writes no
        // response.
        String cacheType = CacheLoginData.getType4VoiceSayingFlag();
        Map<String, String> mpStatus = CacheLoginData.getCache(cacheType);
        if (mpStatus != null) {
            String sayingFlag = mpStatus.get(SAYING);
            Map<String, Object> mpData = new HashMap<>();
            if (StringUtils.isEmpty(sayingFlag)) {
                mpData.put(SAYING, "0");
            } else {
                mpData.put(SAYING, sayingFlag);
            }
            String sJson = JSONUtils.toString(mpData);
            ActionUtil.writeResponseJson(servletResponse, sJson);
        }
    }

    public void setVoiceSayingFlag(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
            throws IOException {
        // Overwrites the shared flag and writes no response body; an empty saying parameter leaves
        // the flag unchanged.
        String sayingFlag = servletRequest.getParameter(SAYING);
        if (StringUtils.isEmpty(sayingFlag)) {
            return;
        }
        Map<String, String> mpVoiceCache = new HashMap<>();
        mpVoiceCache.put(SAYING, sayingFlag);
        String cacheType = CacheLoginData.getType4VoiceSayingFlag();
        CacheLoginData.setAttributes(cacheType, mpVoiceCache);
    }

    public void collectFaceImg(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String token = request.getParameter(HCODE_TOKEN);
        String img = request.getParameter("img");
        CollectImgModel paramModel = null;
        // Token and img are taken from request parameters only when both are present. Otherwise
        // the request body, or redirectParamsAtBody, is parsed as JSON into the model.
        if (token != null && img != null) {
            paramModel = new CollectImgModel();
            paramModel.setToken(token);
            paramModel.setImg(img);
        } else {
            Map<String, String> params = getAllParameterMap(request);
            String body = params.get("request.body");
            paramModel = JSONUtils.cast(body, CollectImgModel.class);
        }

        FaceLoginService domain = new FaceLoginService();
        Map<String, Object> result = domain.collectFaceImg(paramModel);
        response.setHeader("Content-Type", "application/json;charset=UTF-8");
        OutputStream outputStream = response.getOutputStream();
        try{
            if(outputStream != null) {
                // The JSON is HTML-encoded and then written as UTF-8. A write IOException is
                // rethrown unchecked, and the finally block still closes the stream.
                outputStream.write(SecurityUtils.htmlEncode(JSONUtils.toString(result)).getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
            }
        }catch(IOException e){
            throw new RuntimeException(e);
        }finally {
            if(outputStream != null){
                outputStream.close();
            }
        }
    }

    private Map<String,String> getAllParameterMap(HttpServletRequest request) {
        // The body is stored under the key "request.body". When the body is empty, the
        // redirectParamsAtBody parameter takes its place, so an empty body with
        // redirectParamsAtBody={"token":…} yields that JSON.
        Map<String, String> params = getParameterMap(request);
        String reqBody = getRequestBody(request);
        if ((reqBody == null || reqBody.isEmpty()) ) {

            reqBody = params.get("redirectParamsAtBody");
        }

        params.put("request.body", reqBody);

        return params;
    }

    private Map<String, String> getParameterMap(HttpServletRequest request) {
        HashMap<String, String> reqParamMap = new HashMap<>();
        Enumeration<String> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();


            String[] values = request.getParameterValues(name);
            // Only the first value of a repeated parameter is kept, so ?a=1&a=2 gives a=1.
            if ((values != null) && (values.length > 0)) {
                reqParamMap.put(name, values[0]);
            }
        }
        return reqParamMap;
    }

    private String getRequestBody(HttpServletRequest request) {
        StringBuilder bodyStr = new StringBuilder();
        String line = null;
        // Lines are joined without separators. No charset is given, so the reader decodes with the
        // platform default.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream()))) {
            while ((line = reader.readLine()) != null) {
                bodyStr.append(line);
            }
        }
        catch (Exception e) {
            bodyStr.append(e.getMessage());
        }
        return bodyStr.toString();
    }
}
