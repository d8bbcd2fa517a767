package kd.bos.login.ai.service;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.login.CacheLoginData;
import kd.bos.login.ai.model.CollectImgModel;
import kd.bos.login.model.UserScore;
import kd.bos.login.model.VoiceprintRecResultModel;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

/**
 * Face login: recognises the image sent for a token and stores the user for the page's poll.
 */
public class FaceLoginService {
    private static final String SUCCESS = "success";

    /**
     * Sends the image to the face recognition service (AI.face.rec.url); when a user is recognised,
     * stores it for the token as the AI callback does. The service answers as the voiceprint one does:
     * {"resultList":[{"userId":..,"score":..}]}.
     *
     * @return success and userId, or success false and msg
     */
    public Map<String, Object> collectFaceImg(CollectImgModel model) throws IOException {
        Map<String, Object> result = new HashMap<>();
        if (model == null || StringUtils.isEmpty(model.getToken()) || StringUtils.isEmpty(model.getImg())) {
            result.put(SUCCESS, false);
            result.put("msg", "token or img is empty.");
            return result;
        }
        String answer = HttpClientUtils.postFormData(System.getProperty("AI.face.rec.url"), null,
                List.of(new HttpClientUtils.FormDataEntity("img", model.getImg())));
        List<UserScore> users = JSONUtils.cast(answer, VoiceprintRecResultModel.class).getResultList();
        if (users == null || users.isEmpty()) {
            result.put(SUCCESS, false);
            result.put("msg", "face is not found.");
            return result;
        }
        Collections.sort(users);
        String userId = users.get(0).getUserId();
        CacheLoginData.setAttributes(CacheLoginData.getType4AILogin(model.getToken()), Collections.singletonMap("userId", userId));
        result.put(SUCCESS, true);
        result.put("userId", userId);
        return result;
    }
}
