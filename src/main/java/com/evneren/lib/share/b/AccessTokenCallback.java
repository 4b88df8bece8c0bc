/*
 * Handles the JSON reply to the WeChat OAuth token request. It stores openid, access_token and
 * refresh_token in the WeChatShare params, then asks the user-info endpoint and hands the reply to
 * a UserInfoCallback. That callback reaches back through this object for the platform and the
 * listener.
 */
package com.evneren.lib.share.b;

import com.evneren.lib.share.HttpUtils;
import com.evneren.lib.share.ShareException;
import com.evneren.lib.share.SharePlatform;
import com.evneren.lib.share.ShareUtils;

import org.json.JSONObject;

final class AccessTokenCallback implements ShareUtils.ResultCallback {
	final WeChatShare wechatShare;
	final SharePlatform.ShareListener listener;

	AccessTokenCallback(WeChatShare wechatShare, SharePlatform.ShareListener listener) {
		this.wechatShare = wechatShare;
		this.listener = listener;
	}

	@Override
	public final void onResult(Object data) {
		String jsonData = (String) data;

		try {
			JSONObject dataMap = new JSONObject(jsonData);
			String openId = dataMap.optString("openid");
			String accessToken = dataMap.optString("access_token");
			String refreshToken = dataMap.optString("refresh_token");
			// optString gives an empty string for a missing key, so a reply without openid or
			// access_token ends the login as failure code 4.
			if (openId.length() == 0 || accessToken.length() == 0) {
				onStatus(0);
				return;
			}

			wechatShare.putParam("uid", openId);
			wechatShare.putParam("token", accessToken);
			wechatShare.putParam("access_token", accessToken);
			wechatShare.putParam("refresh_token", refreshToken);
			String userinfoUrl = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
					accessToken, openId);
			HttpUtils.downloadAsync(userinfoUrl, "GET", new UserInfoCallback(this));
		} catch (Exception e) {
			ShareUtils.logException(e.getMessage(), e);
			onStatus(0);
		}
	}

	@Override
	public final void onStatus(int errorCode) {
		if (null != listener) {
			listener.onShareActionFail("WeChat", 4,
					new ShareException(4, 0));
		}
	}
}
