// Stand-in for QQ Connect (open_sdk_r*_lite.jar, Tencent; no Maven artifact): the signed-in user's token, kept in memory only.
package com.tencent.connect.auth;

public class QQToken {
    private String accessToken;
    private String openId;
    private long expireTimeMillis;

    public QQToken(String appId) {
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expireTimeMillis;
    }

    /** expiresIn is in seconds from now, as the sign-in answer gives it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = expiresIn == null ? 0L : Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0L;
        }
        expireTimeMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
