package kd.bos.login.model;

/**
 * Answer of a voice login step: success flag and its data (a message, an id or a result map).
 */
public class AIResponseModel {
    private final boolean success;
    private final Object data;

    public AIResponseModel(boolean success, Object data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }
}
