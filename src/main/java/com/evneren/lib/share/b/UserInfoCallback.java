/*
 * Finishes a WeChat login by turning the user-info JSON into a profile map. The map is saved into
 * the platform's params and handed to the listener held by AccessTokenCallback, together with the
 * tokens stored earlier. Parse errors and HTTP status reports both end as failure code 4.
 */
package com.evneren.lib.share.b;

import com.evneren.lib.share.ShareException;
import com.evneren.lib.share.ShareUtils;

import java.util.HashMap;

import org.json.JSONObject;

final class UserInfoCallback implements ShareUtils.ResultCallback {
	final AccessTokenCallback accessTokenCallback;

	UserInfoCallback(AccessTokenCallback accessTokenCallback) {
		this.accessTokenCallback = accessTokenCallback;
	}

	@Override
	public final void onResult(Object data) {
		String jsonData = (String) data;

		try {
			ShareUtils.logDebug(jsonData);
			JSONObject dataMap = new JSONObject(jsonData);
			String openId = dataMap.optString("openid");
			String nickname = dataMap.optString("nickname");
			// optInt yields 0 when sex is absent, and only 1 maps to "man", so 0 and 2 both give
			// "women".
			int sex = dataMap.optInt("sex");
			String headImgUrl = dataMap.optString("headimgurl");
			String country = dataMap.optString("country");
			String province = dataMap.optString("province");
			String city = dataMap.optString("city");
			String unionId = dataMap.optString("unionid");

			HashMap<String, String> resultMap = new HashMap<>();
			resultMap.put("uid", openId);
			resultMap.put("nickname", nickname);
			resultMap.put("sex", sex == 1 ? "man" : "women");
			resultMap.put("avatar", headImgUrl);
			resultMap.put("country", country);
			resultMap.put("province", province);
			resultMap.put("city", city);
			resultMap.put("union_id", unionId);
			// data_src keeps the raw response body for callers needing fields not copied above.
			resultMap.put("data_src", jsonData);

			accessTokenCallback.wechatShare.putAllParams(resultMap);

			// The tokens are added after putAllParams, so they are read back from the params
			// AccessTokenCallback wrote and go only into the map sent to the listener.
			resultMap.put("token", accessTokenCallback.wechatShare.getParam("token"));
			resultMap.put("access_token", accessTokenCallback.wechatShare.getParam("access_token"));
			resultMap.put("refresh_token", accessTokenCallback.wechatShare.getParam("refresh_token"));

			if (null != accessTokenCallback.listener) {
				accessTokenCallback.listener.onShareActionSuccess("WeChat", resultMap);
			}
		} catch (Exception e) {
			ShareUtils.logException(e.getMessage(), e);
			if (null != accessTokenCallback.listener) {
				accessTokenCallback.listener.onShareActionFail("WeChat", 4,
						new ShareException(4, 0));
			}
		}
	}

	@Override
	public final void onStatus(int errorCode) {
		if (null != accessTokenCallback.listener) {
			accessTokenCallback.listener.onShareActionFail("WeChat", 4,
					new ShareException(4, errorCode));
		}
	}
}
