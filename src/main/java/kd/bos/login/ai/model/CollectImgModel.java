package kd.bos.login.ai.model;

/**
 * A face image sent by the login page for its token.
 */
public class CollectImgModel {
    private String token;
    private String img;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
