// Stand-in for Mob ShareSDK's PlatformDb: the signed-in account a Platform keeps after showUser.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String userName;
    private String token;

    public String getUserName() {
        return userName;
    }

    void save(String userId, String userName, String token) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    void clear() {
        save(null, null, null);
    }

    boolean isValid() {
        return userId != null && token != null;
    }
}
