/*
 * Turns WeChat SDK callbacks into ShareListener events. onResp matches the response's transaction
 * against the platform's single pendingRequest and consumes it, so a listener is notified at most
 * once. It then maps the error code to cancel, failure codes 0 to 4 or success. A successful auth
 * response instead starts the token exchange that continues in AccessTokenCallback and
 * UserInfoCallback. Both callbacks finish the hosting activity afterwards.
 */
package com.evneren.lib.share.b;

import android.app.Activity;

import com.evneren.lib.share.HttpUtils;
import com.evneren.lib.share.ShareException;
import com.evneren.lib.share.ShareManager;
import com.evneren.lib.share.SharePlatform;
import com.evneren.lib.share.ShareUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.lang.ref.WeakReference;

@SuppressWarnings("WeakerAccess")
public final class WeChatEventHandler implements IWXAPIEventHandler {

	/**
	 * Weak, so a callback arriving after the activity is gone neither keeps it alive nor touches
	 * it.
	 */
	private WeakReference<Activity> activityRef;

	public WeChatEventHandler(Activity activity) {
		activityRef = new WeakReference<>(activity);
	}

	/**
	 * Returns the platform registered under "WeChat", or null when none is registered or it is
	 * another SharePlatform type.
	 */
	static WeChatShare findPlatform() {
		SharePlatform platform = ShareManager.getPlatform("WeChat");
		if (platform instanceof WeChatShare) {
			return ((WeChatShare) platform);
		}
		return null;
	}

	@Override
	public final void onReq(BaseReq baseReq) {
		// Requests coming from WeChat get no processing here; the entry activity is simply closed.
		findPlatform();
		Activity activity = activityRef.get();
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	@Override
	public final void onResp(BaseResp baseResp) {
		WeChatShare platform = findPlatform();
		if (platform != null) {
			ShareUtils.logDebug(String.format("transaction:%s\ntype:%s\nerrorCode:%s\nerrorMsg:%s\nopenId:%s",
					baseResp.transaction, baseResp.getType(), baseResp.errCode, baseResp.errStr, baseResp.openId));

			SharePlatform.ShareListener shareListener = null;
			// A response whose transaction differs from the pending one leaves shareListener null,
			// so the switch below notifies nobody and the pending request stays in place.
			if (null != platform.pendingRequest
					&& null != platform.pendingRequest.first
					&& platform.pendingRequest.first.equals(baseResp.transaction)) {
				shareListener = platform.pendingRequest.second;
				platform.pendingRequest = null;
			}

			switch (baseResp.errCode) {
				case BaseResp.ErrCode.ERR_USER_CANCEL: {
					if (null != shareListener) {
						shareListener.onShareActionCancel("WeChat");
					}
					break;
				}

				case BaseResp.ErrCode.ERR_AUTH_DENIED: {
					if (null != shareListener) {
						shareListener.onShareActionFail("WeChat", 1,
								new ShareException(1, baseResp.errCode));
					}
					break;
				}

				case BaseResp.ErrCode.ERR_OK: {
					if (ConstantsAPI.COMMAND_SENDAUTH == baseResp.getType()) {
						SendAuth.Resp resp = (SendAuth.Resp) baseResp;
						String code = resp.code;

						// login sets state equal to the transaction, so a missing or different
						// state rejects the code; without a listener nothing is reported and no
						// token is fetched.
						if (null == shareListener
								|| null == resp.state
								|| !resp.state.equals(baseResp.transaction)) {
							if (null != shareListener) {
								shareListener.onShareActionFail("WeChat", 4,
										new ShareException(4, baseResp.errCode));
							}
							break;
						}

						// Exchanges the one-time code for tokens using appSecret; the result
						// reaches AccessTokenCallback asynchronously, after this activity has been
						// finished.
						HttpUtils.downloadAsync(
								String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
										platform.appId,
										platform.appSecret,
										code),
								"GET",
								new AccessTokenCallback(platform, shareListener)
						);
					} else {
						// Successful non-auth responses, such as a sent message, report success
						// with no data.
						if (null != shareListener) {
							shareListener.onShareActionSuccess("WeChat", null);
						}
					}
					break;
				}

				case BaseResp.ErrCode.ERR_SENT_FAILED: {
					if (null != shareListener) {
						shareListener.onShareActionFail("WeChat", 2,
								new ShareException(2, baseResp.errCode));
					}
					break;
				}

				case BaseResp.ErrCode.ERR_BAN: {
					if (null != shareListener) {
						shareListener.onShareActionFail("WeChat", 3,
								new ShareException(3, baseResp.errCode));
					}
					break;
				}

				case BaseResp.ErrCode.ERR_UNSUPPORT: {
					if (null != shareListener) {
						shareListener.onShareActionFail("WeChat", 0,
								new ShareException(0, baseResp.errCode));
					}
					break;
				}

				// Other error codes notify nobody, although the pending request has already been
				// taken.
				default: {
					break;
				}
			}
		}

		// Runs whether or not a platform was found, so the entry activity always closes after a
		// response.
		Activity activity = activityRef.get();
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
