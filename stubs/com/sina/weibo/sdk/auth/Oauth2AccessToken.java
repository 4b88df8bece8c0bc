// Stand-in for Sina Weibo SDK 4.x (com.sina.weibo.sdk:core:4.x, Sina repository): a sign-in token; never produced here, since sign-in always fails.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String uid;
    private String token;
    private String refreshToken;
    private long expiresTime;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
