/*
 * Ends the QQ login flow by turning the SDK's user-profile result into a map of account fields and
 * reporting it, or an error or cancel, through the owning QqShare's authCallback. It reads and
 * writes that platform's SDK session, params and callback directly, and finishes the host
 * activity, held weakly, once an outcome is known.
 */
package com.evneren.lib.share.a;

import static com.evneren.lib.share.ShareUtils.logDebug;
import static com.evneren.lib.share.ShareUtils.logError;
import static com.evneren.lib.share.ShareUtils.logException;

import android.app.Activity;

import com.evneren.lib.share.ShareException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

final class QqUserInfoListener implements IUiListener {

    /**
     * Raw WeakReference, so the activity is cast on each use.
     */
    private final WeakReference activityRef;

    QqUserInfoListener(QqShare qqShare, WeakReference activityRef) {
        this.qqShare = qqShare;
        this.activityRef = activityRef;
    }

    private final QqShare qqShare;

    @Override
    public final void onComplete(Object o) {
        logDebug(o.toString());
        // Defaults to 0, so a result that is not a JSONObject, or one without ret, counts as
        // success with null or empty fields.
        int ret = 0;
        String msg = null;
        String nickname = null;
        String gender = null;
        String province = null;
        String city = null;
        String year = null;
        String figureurl = null;
        try {
            if (o instanceof JSONObject) {
                JSONObject json = (JSONObject) o;
                ret = json.optInt("ret");
                msg = json.optString("msg");
                nickname = json.optString("nickname");
                gender = json.optString("gender");
                province = json.optString("province");
                city = json.optString("city");
                year = json.optString("year");
                figureurl = json.optString("figureurl_qq_2");
            }
        } catch (Exception e) {
            logException(e.getMessage(), e);
        }
        // Only the profile fields are stored into the platform's params; uid, token, union_id and
        // expires are added afterwards, so they reach the caller but not putAllParams. The SDK
        // session supplies uid and token, the stored params union_id and expires.
        if (ret == 0) {
            HashMap<String,String> config = new HashMap<>();
            config.put("nickname", nickname);
            config.put("avatar", figureurl);
            // Only the exact gender literal maps to man; any other value, even an empty one,
            // becomes women.
            config.put("sex", "男".equals(gender) ? "man" : "women");
            config.put("province", province);
            config.put("city", city);
            config.put("birthday", year);
            // data_src keeps the whole raw response as text.
            config.put("data_src", o.toString());
            qqShare.putAllParams(config);
            config.put("uid", qqShare.tencent.getOpenId());
            config.put("token", qqShare.tencent.getAccessToken());
            config.put("union_id", qqShare.getParam("union_id"));
            config.put("expires", qqShare.getParam("expires"));
            if (qqShare.authCallback != null) {
                qqShare.authCallback.onShareActionSuccess("QQ", config);
            }
        } else {
            if (qqShare.authCallback != null) {
                qqShare.authCallback.onShareActionFail("QQ", -1, new ShareException(msg, -1, ret));
            }
        }
        // Cleared on both paths so the login is reported only once.
        qqShare.authCallback = null;
        if (activityRef != null) {
            Activity activity = (Activity) activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public final void onError(UiError uiError) {
        // Closes the activity before reporting, matching the login listener's error path.
        if (activityRef != null) {
            Activity activity = (Activity) activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        logError(uiError.errorDetail);
        if (qqShare.authCallback != null) {
            qqShare.authCallback.onShareActionFail("QQ", -1, new ShareException(uiError.errorMessage, -1, uiError.errorCode));
            qqShare.authCallback = null;
        }
    }

    @Override
    public final void onCancel() {
        if (activityRef != null) {
            Activity activity = (Activity) activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cancel goes through notifyAuthCancelled, which reports and clears the callback.
        qqShare.notifyAuthCancelled();
    }
}
