/*
 * Builds the signature data a DingTalk page needs to configure its JS API. The app secret is
 * resolved through up to three sources, then an access token and a JS API ticket are fetched with
 * it. The ticket is signed together with a random nonce, the current time and the app's access
 * URL. The result is a list with one AuthSignatureResult of config type "config", or an empty list
 * when an unexpected non-KDException error has been logged.
 */
package kd.bos.login.thirdauth.app.dingding;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dc.api.model.Account;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.model.AuthSignatureResult;
import kd.bos.login.model.ThirdAuthApp;
import kd.bos.login.thirdauth.app.ThirdAppAuthStrategy;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 钉钉三方应用认证
 */
public class DDAuthStrategy implements ThirdAppAuthStrategy{
    private static Log logger = LogFactory.getLog(DDAuthStrategy.class);


    @Override
    public List<AuthSignatureResult> getJsSignatureList(Account currentCenter, ThirdAuthApp thirdAuthAppInfo) {
        List<AuthSignatureResult> authSignatureResultList = new ArrayList<>(2);
        try {
            AuthSignatureResult authSignatureResult =new AuthSignatureResult();

            String appSecret = thirdAuthAppInfo.getSecret();
            // First fallback when the app record has no secret: the secret DDUtils holds for this
            // light app id, with blanks trimmed.
            if (StringUtils.isEmpty(appSecret)) {
                appSecret = kd.bos.login.utils.StringUtils.getTrimedBlank(DDUtils.getAppSecret(thirdAuthAppInfo.getLightAppId(), currentCenter));
            }
            // Second fallback: the account-level app info, which also replaces the light app id
            // with its appkey, so the key and secret used below come from the same record.
            if (StringUtils.isBlank(appSecret)) {
                DDAppInfo appInfo = DDUtils.getAppInfo(currentCenter);
                if (appInfo != null) {
                    thirdAuthAppInfo.setLightAppId(appInfo.getAppkey());
                    appSecret = appInfo.getAppsecret();
                }
            }
            // Checked only after the fallbacks, because the second one may have supplied the key.
            if (StringUtils.isBlank(thirdAuthAppInfo.getLightAppId())) {
                throw new KDException(LoginErrorCode.loginBizException, "appkey is null.");
            }
            if (StringUtils.isBlank(appSecret)) {
                throw new KDException(LoginErrorCode.loginBizException, "appSecret  is null");
            }
            String accessToken = DDUtils.getAccess_token(thirdAuthAppInfo.getLightAppId(), appSecret, currentCenter);
            if (StringUtils.isBlank(accessToken)) {
                throw new KDException(LoginErrorCode.loginBizException, "accessToken is null,please check the configuration.");
            }
            String jsticket = DDUtils.getJsapiTicket(thirdAuthAppInfo.getLightAppId(), accessToken, currentCenter);
            // The nonce and timestamp returned to the client are the exact values passed to sign,
            // so the client can submit them alongside the signature.
            String noncestr = kd.bos.login.utils.StringUtils.randomWord(16);
            // Milliseconds since the epoch.
            long timestamp = new Date().getTime();
            String sign = DDConfigSign.sign(jsticket, noncestr, timestamp, thirdAuthAppInfo.getAccessUrl());
            authSignatureResult.setSignature(sign);
            authSignatureResult.setNonce(noncestr);
            authSignatureResult.setTimestamp(timestamp);
            authSignatureResult.setEid(thirdAuthAppInfo.getCorpId());
            authSignatureResult.setAppId(thirdAuthAppInfo.getLightAppId());
            authSignatureResult.setAgentId(thirdAuthAppInfo.getAgentId());
            authSignatureResult.setConfigType("config");
            authSignatureResultList.add(authSignatureResult);

        } catch (KDException e) {
            throw new KDException(LoginErrorCode.loginBizException, e.getMessage());
        } catch (Exception e) {
            logger.info("getAuthSignatureList#error", e);
        }
        return authSignatureResultList;
    }

}
