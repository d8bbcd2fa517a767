/*
 * JSON-mapped answer that FaceLoginService also reads for face recognition; resultList may be null
 * or empty, and the caller sorts it best score first.
 */
package kd.bos.login.model;

import java.util.List;

/**
 * Answer of the voiceprint recognition service: {"resultList":[{"userId":..,"score":..}]}.
 */
public class VoiceprintRecResultModel {
    private List<UserScore> resultList;

    public List<UserScore> getResultList() {
        return resultList;
    }

    public void setResultList(List<UserScore> resultList) {
        this.resultList = resultList;
    }
}
