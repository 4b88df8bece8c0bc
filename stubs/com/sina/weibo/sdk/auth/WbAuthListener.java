// Stand-in for Sina Weibo SDK 4.x (com.sina.weibo.sdk:core:4.x, Sina repository): the sign-in listener; here it only ever hears onFailure.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
