/*
 * This holds one friend's user id and status string exactly as set, with plain accessors and no
 * checks.
 */
package seldetro.byhhandroid.beans;

/**
 * 在线好友的用户名与状态。
 */
public class OnlineFriendsInfo {
    private String userId;
    private String status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
