package kd.bos.login.model;

/**
 * A user recognised by a recognition service with its score; sorts best score first.
 */
public class UserScore implements Comparable<UserScore> {
    private String userId;
    private double score;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setScore(double score) {
        this.score = score;
    }

    @Override
    public int compareTo(UserScore other) {
        return Double.compare(other.score, score);
    }
}
