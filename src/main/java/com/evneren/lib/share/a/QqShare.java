/*
 * Adapts the Tencent QQ SDK to the SharePlatform contract for login and sharing. login and share
 * only check preconditions, store a wrapped listener (and, for share, the request) and launch
 * ShareActivity with extra_type 1 or 0. The SDK work runs later in startLogin or dispatchShare,
 * which need a live Activity. Login chains SDK login, a union id lookup and a user-info request
 * handled by QqUserInfoListener. Every terminal outcome reports to authCallback or shareCallback
 * once, nulls that field so later callbacks are ignored, and finishes the host activity if it is
 * still open.
 */
package com.evneren.lib.share.a;

import static com.evneren.lib.share.HttpUtils.downloadToFile;
import static com.evneren.lib.share.ShareUtils.getContext;
import static com.evneren.lib.share.ShareUtils.getImageExtension;
import static com.evneren.lib.share.ShareUtils.logDebug;
import static com.evneren.lib.share.ShareUtils.logError;
import static com.evneren.lib.share.ShareUtils.logException;
import static com.evneren.lib.share.ShareUtils.md5;
import static com.evneren.lib.share.ShareUtils.runInBackground;
import static com.evneren.lib.share.ShareUtils.runOnMainThread;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.evneren.flash.R;
import com.evneren.lib.share.ShareActivity;
import com.evneren.lib.share.ShareException;
import com.evneren.lib.share.ShareManager;
import com.evneren.lib.share.SharePlatform;
import com.evneren.lib.share.ShareUtils.MainThreadShareListener;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public final class QqShare extends SharePlatform {

    /**
     * Builds QqShare instances for one app id; the scope is fixed to basic user info and has no
     * setter, so every platform it creates asks for the same permission.
     */
    public static final class QqShareFactory implements PlatformFactory {

        private String appId;
        private String scope;

        public QqShareFactory(String appId) {
            this.appId = appId;
            scope = "get_simple_userinfo";
        }

        @Override
        public SharePlatform createPlatform() {
            // Each call makes a new QqShare, and with it a new Tencent SDK instance.
            return new QqShare(appId, scope);
        }

        @Override
        public String getPlatformName() {
            return "QQ";
        }
    }

    /**
     * Share request carrying QQ content; scene picks the destination, and any value other than
     * QSession or Qzone is reported by dispatchShare as a failure with code 0.
     */
    public static final class QqShareParams extends ShareRequest {

        public QqShareParams() {
            this((byte) 0);
        }

        /**
         * Gives each request a random UUID string as its id; the byte argument is ignored.
         */
        public QqShareParams(byte unused) {
            super(UUID.randomUUID().toString());
        }

        @Override
        public String getName() {
            return "QQ";
        }

        public String title;
        public String summary;
        public String targetUrl;
        /**
         * May mix links starting with http and local file paths; dispatchShare replaces it with
         * existing local paths only before anything is sent.
         */
        public ArrayList<String> imageUrls;
        public String scene;
        /**
         * Package-private, so only code in this package can set it; read only by the Qzone video
         * branch.
         */
        String videoPath;
    }

    /**
     * Package-private along with the two callbacks below because QqUserInfoListener reads the SDK
     * session and completes or clears authCallback.
     */
    Tencent tencent;
    private String appId;
    private String scope;
    /**
     * Hand-off from share to dispatchShare; dispatchShare takes and clears it, so a second
     * dispatch finds nothing to send.
     */
    private QqShareParams pendingParams;
    /**
     * Hold the caller's listener for the current share or login; each is null once its outcome has
     * been reported.
     */
    ShareListener shareCallback;
    ShareListener authCallback;

    private QqShare(String appId, String scope) {
        this.appId = appId;
        this.scope = scope;
        // Created once per platform instance with the application id; every login, token and share
        // call below goes through it.
        tencent = Tencent.createInstance(this.appId, getContext());
    }

    @Override
    public void login(ShareListener listener) {
        // Login needs one of these three client packages; without any of them the caller gets code
        // 6 at once and no activity is started.
        final boolean isInstallTencent = isPackageInstalled("com.tencent.mobileqq") || isPackageInstalled("com.tencent.qqlite") || isPackageInstalled("com.tencent.tim");
        if (!isInstallTencent) {
            listener.onShareActionFail("QQ", 6, new ShareException(getContext().getString(R.string.share_error_no_install_client, "QQ", "QQ"), 6, 0));
            return;
        }
        // Kept in a field because the result arrives later, through SDK listeners created in
        // startLogin and QqUserInfoListener.
        authCallback = new MainThreadShareListener(listener);
        Intent intent = new Intent(getContext(), ShareActivity.class);
        // Lets the start succeed even when the shared context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // extra_type 1 marks a login, while share uses 0.
        intent.putExtra("extra_type", 1);
        getContext().startActivity(intent);
    }

    /**
     * Any lookup failure, including a missing package, counts as not installed.
     */
    private static boolean isPackageInstalled(String packageName) {
        try {
            ApplicationInfo info = getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return info != null;
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * With a still valid SDK session the interactive login is skipped and the flow goes straight
     * to the union id and user-info lookups; otherwise the SDK login screen opens. The activity is
     * held weakly so the callbacks can finish it without keeping it alive.
     */
    public void startLogin(Activity activity) {
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        if (tencent.isSessionValid()) {
            fetchUnionId(activityRef);
        } else {
            tencent.login(activity, scope, createLoginListener(activityRef));
        }
    }

    /**
     * Listener for the SDK login: success stores the session and continues to fetchUnionId, while
     * failure, error and cancel finish the activity and end the login through authCallback.
     */
    public IUiListener createLoginListener(final WeakReference<Activity> activityRef) {
        return new IUiListener() {

            @Override
            public void onComplete(Object o) {
                // Starts at -1 so a result that is not a JSONObject is treated as a failure;
                // optInt gives 0 when ret is absent, so a missing ret alone does not fail.
                int ret = -1;
                String msg = null;
                String token = null;
                String expiresIn = null;
                String uid = null;
                try {
                    if (o instanceof JSONObject) {
                        JSONObject json = (JSONObject) o;
                        ret = json.optInt("ret");
                        msg = json.optString("msg");
                        token = json.optString("access_token");
                        expiresIn = json.optString("expires_in");
                        uid = json.optString("openid");
                    }
                } catch (Exception e) {
                    logException(e.getMessage(), e);
                }
                // optString yields an empty string for missing keys, which the emptiness checks
                // catch. For example ret 0 with a token and openid but no expires_in still fails,
                // reporting code -1 with ret 0 as the detail.
                if (ret != 0 || TextUtils.isEmpty(token) || TextUtils.isEmpty(expiresIn) || TextUtils.isEmpty(uid)) {
                    if (activityRef != null) {
                        Activity activity = activityRef.get();
                        if (activity != null && !activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                    if (authCallback != null) {
                        authCallback.onShareActionFail("QQ", -1, new ShareException(msg, -1, ret));
                        authCallback = null;
                    }
                } else {
                    // The token and openid go into the SDK before fetchUnionId, because the union
                    // id and user-info requests are built from tencent.getQQToken().
                    tencent.setAccessToken(token, expiresIn);
                    tencent.setOpenId(uid);
                    // Kept as params so QqUserInfoListener can later read expires back through
                    // getParam.
                    putParam("uid", uid);
                    putParam("token", token);
                    putParam("expires", expiresIn);
                    fetchUnionId(activityRef);
                }
            }

            @Override
            public void onError(UiError uiError) {
                // Finishes the activity before reporting; errorDetail is only logged, while
                // errorMessage and errorCode go to the caller.
                if (activityRef != null) {
                    Activity activity = activityRef.get();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
                logError(uiError.errorDetail);
                if (authCallback != null) {
                    authCallback.onShareActionFail("QQ", -1, new ShareException(uiError.errorMessage, -1, uiError.errorCode));
                    authCallback = null;
                }
            }

            @Override
            public void onCancel() {
                if (activityRef != null) {
                    Activity activity = activityRef.get();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
                // Cancel goes through the same path QqUserInfoListener uses, so it is reported at
                // most once.
                notifyAuthCancelled();
            }
        };
    }

    /**
     * Asks the SDK for the union id and stores it as union_id; whatever the outcome, it then
     * requests the user profile, so a union id failure never stops the login, and
     * QqUserInfoListener ends the flow.
     */
    void fetchUnionId(final WeakReference<Activity> activityRef) {
        new UnionInfo(getContext(), tencent.getQQToken()).getUnionId(new IUiListener() {

            @Override
            public void onComplete(Object o) {
                logDebug(o.toString());
                try {
                    if (o instanceof JSONObject) {
                        JSONObject json = (JSONObject) o;
                        // A missing unionid is stored as an empty string.
                        putParam("union_id", json.optString("unionid"));
                    }
                } catch (Exception e) {
                    logException(e.getMessage(), e);
                }
                UserInfo userInfo = new UserInfo(getContext(), tencent.getQQToken());
                userInfo.getUserInfo(new QqUserInfoListener(QqShare.this, activityRef));
            }

            @Override
            public void onError(UiError uiError) {
                // The error is only logged and union_id is not updated; the profile is still
                // fetched.
                logError(uiError.errorDetail);
                UserInfo userInfo = new UserInfo(getContext(), tencent.getQQToken());
                userInfo.getUserInfo(new QqUserInfoListener(QqShare.this, activityRef));
            }

            @Override
            public void onCancel() {
                UserInfo userInfo = new UserInfo(getContext(), tencent.getQQToken());
                userInfo.getUserInfo(new QqUserInfoListener(QqShare.this, activityRef));
            }
        });
    }

    /**
     * Reports cancel at most once: the callback is cleared right after, so repeated calls do
     * nothing.
     */
    public void notifyAuthCancelled() {
        if (authCallback != null) {
            authCallback.onShareActionCancel("QQ");
            authCallback = null;
        }
    }

    /**
     * Clears the SDK session and the stored params, and drops both callbacks and any queued
     * request, so SDK results arriving later report nothing.
     */
    @Override
    public void logout() {
        tencent.logout(getContext());
        clearParams();
        shareCallback = null;
        authCallback = null;
        pendingParams = null;
    }

    @Override
    public void share(ShareRequest params, final ShareListener listener) {
        // Requests of any other type are ignored without calling the listener.
        if (params instanceof QqShareParams) {
            pendingParams = (QqShareParams) params;
            shareCallback = new MainThreadShareListener(listener);
            ((MainThreadShareListener) shareCallback).platform = pendingParams.scene;
            Intent intent = new Intent(getContext(), ShareActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // extra_type 0 marks a share.
            intent.putExtra("extra_type", 0);
            getContext().startActivity(intent);
        }
    }

    /**
     * Runs the queued share from the launched activity. Images are resolved on a background
     * thread, then the SDK request is built and sent on the main thread, chosen by scene and
     * request type. Each branch ends either in an SDK call whose listener reports the result, or
     * in an immediate failure that reports and finishes the activity.
     */
    public void dispatchShare(final Activity activity) {
        final QqShareParams params = pendingParams;
        // Nothing queued, for example after logout or a repeated dispatch: close the activity and
        // report cancel if a callback is still waiting.
        if (params == null) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
            cancelPendingShare();
            return;
        }
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        // Cleared before the background work starts so the request is sent only once even if this
        // method runs again.
        pendingParams = null;
        runInBackground(new Runnable() {

            @Override
            public void run() {
                // remote images are downloaded so that only local paths are handed to the SDK
                if (params.imageUrls != null && params.imageUrls.size() > 0) {
                    ArrayList<String> localPhotos = new ArrayList<>();
                    for (String link : params.imageUrls) {
                        if (link == null) {
                            continue;
                        }
                        // A link starting with http is cached in the external cache dir as
                        // md5(link) plus the image extension, so the same link always maps to the
                        // same file; other entries are taken as local paths and kept only if the
                        // file exists.
                        if (link.startsWith("http")) {
                            String ext = getImageExtension(link);
                            File localPhoto = new File(getContext().getExternalCacheDir(), md5(link) + ext);
                            downloadToFile(link, localPhoto);
                            // a failed download leaves no file, and the picture is dropped
                            if (localPhoto.exists()) {
                                localPhotos.add(localPhoto.getAbsolutePath());
                            }
                        } else {
                            File file = new File(link);
                            if (file.exists()) {
                                localPhotos.add(file.getAbsolutePath());
                            }
                        }
                    }
                    // The list shrinks when entries are dropped and may end up empty; the QSession
                    // image branch then fails with code 0, while Qzone still sends the empty list.
                    params.imageUrls = localPhotos;
                }
                runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        Activity currentActivity = activityRef.get();
                        // If the activity was collected during the download, nothing is sent and
                        // no callback fires.
                        if (currentActivity != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("appName", ShareManager.getAppKey());
                            // QSession routing: a link share (type 0 or 3 with a targetUrl) wins
                            // over an image share (type 0 or 2 with a first image). For example
                            // type 0 with no targetUrl and one downloaded image goes to req_type
                            // 5, while type 3 without a targetUrl fails with code 0.
                            if ("QSession".equals(params.scene)) {
                                if ((params.type == 0 || params.type == 3) && !TextUtils.isEmpty(params.targetUrl)) {
                                    bundle.putInt("req_type", 1);
                                    // An empty title falls back to the app key; only the first
                                    // image is sent, as imageUrl.
                                    bundle.putString("title", TextUtils.isEmpty(params.title) ? ShareManager.getAppKey() : params.title);
                                    bundle.putString("summary", params.summary);
                                    bundle.putString("targetUrl", params.targetUrl);
                                    if (params.imageUrls != null && params.imageUrls.size() > 0) {
                                        bundle.putString("imageUrl", params.imageUrls.get(0));
                                    }
                                    // A Throwable from the SDK call becomes a -1 failure and the
                                    // activity is closed here, because no SDK listener will report
                                    // it.
                                    try {
                                        tencent.shareToQQ(currentActivity, bundle, createShareListener(activityRef));
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        if (shareCallback != null) {
                                            shareCallback.onShareActionFail("QQ", -1, new ShareException(-1, 0));
                                            shareCallback = null;
                                        }
                                        if (activityRef != null) {
                                            Activity activity = activityRef.get();
                                            if (activity != null && !activity.isFinishing()) {
                                                activity.finish();
                                            }
                                        }
                                    }
                                } else if ((params.type == 0 || params.type == 2) && params.imageUrls != null && params.imageUrls.size() > 0 && params.imageUrls.get(0) != null) {
                                    bundle.putInt("req_type", 5);
                                    bundle.putString("title", params.title);
                                    bundle.putString("summary", params.summary);
                                    // The first path is already local after the background step,
                                    // hence imageLocalUrl.
                                    bundle.putString("imageLocalUrl", params.imageUrls.get(0));
                                    try {
                                        tencent.shareToQQ(currentActivity, bundle, createShareListener(activityRef));
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        if (shareCallback != null) {
                                            shareCallback.onShareActionFail("QQ", -1, new ShareException(-1, 0));
                                            shareCallback = null;
                                        }
                                        if (activityRef != null) {
                                            Activity activity = activityRef.get();
                                            if (activity != null && !activity.isFinishing()) {
                                                activity.finish();
                                            }
                                        }
                                    }
                                } else {
                                    if (shareCallback != null) {
                                        shareCallback.onShareActionFail("QQ", 0, new ShareException(0, 0));
                                        shareCallback = null;
                                    }
                                    if (activityRef != null) {
                                        Activity activity = activityRef.get();
                                        if (activity != null && !activity.isFinishing()) {
                                            activity.finish();
                                        }
                                    }
                                }
                            } else if ("Qzone".equals(params.scene)) {
                                if ((params.type == 0 || params.type == 3) && !TextUtils.isEmpty(params.targetUrl)) {
                                    bundle.putInt("req_type", 1);
                                    bundle.putString("title", TextUtils.isEmpty(params.title) ? ShareManager.getAppKey() : params.title);
                                    // Here the summary also falls back to the app key, and the
                                    // whole image list is sent rather than only the first entry.
                                    bundle.putString("summary", TextUtils.isEmpty(params.summary) ? ShareManager.getAppKey() : params.summary);
                                    bundle.putString("targetUrl", params.targetUrl);
                                    if (params.imageUrls != null) {
                                        bundle.putStringArrayList("imageUrl", params.imageUrls);
                                    }
                                    try {
                                        tencent.shareToQzone(currentActivity, bundle, createShareListener(activityRef));
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        if (shareCallback != null) {
                                            shareCallback.onShareActionFail("QQ", -1, new ShareException(-1, 0));
                                            shareCallback = null;
                                        }
                                        if (activityRef != null) {
                                            Activity activity = activityRef.get();
                                            if (activity != null && !activity.isFinishing()) {
                                                activity.finish();
                                            }
                                        }
                                    }
                                } else if ((params.type == 0 || params.type == 4) && !TextUtils.isEmpty(params.videoPath)) {
                                    bundle.putInt("req_type", 4);
                                    bundle.putString("title", params.title);
                                    bundle.putString("videoPath", params.videoPath);
                                    try {
                                        tencent.publishToQzone(currentActivity, bundle, createShareListener(activityRef));
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        if (shareCallback != null) {
                                            shareCallback.onShareActionFail("QQ", -1, new ShareException(-1, 0));
                                            shareCallback = null;
                                        }
                                        if (activityRef != null) {
                                            Activity activity = activityRef.get();
                                            if (activity != null && !activity.isFinishing()) {
                                                activity.finish();
                                            }
                                        }
                                    }
                                } else if (params.type == 0 || params.type == 1 || params.type == 2) {
                                    bundle.putInt("req_type", 3);
                                    bundle.putString("title", params.title);
                                    bundle.putString("summary", params.summary);
                                    if (params.imageUrls != null) {
                                        bundle.putStringArrayList("imageUrl", params.imageUrls);
                                    }
                                    try {
                                        tencent.publishToQzone(currentActivity, bundle, createShareListener(activityRef));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (shareCallback != null) {
                                            shareCallback.onShareActionFail("QQ", -1, new ShareException(-1, 0));
                                            shareCallback = null;
                                        }
                                        if (activityRef != null) {
                                            Activity activity = activityRef.get();
                                            if (activity != null && !activity.isFinishing()) {
                                                activity.finish();
                                            }
                                        }
                                    }
                                } else {
                                    if (shareCallback != null) {
                                        shareCallback.onShareActionFail("QQ", 0, new ShareException(0, 0));
                                        shareCallback = null;
                                    }
                                    if (activityRef != null) {
                                        Activity activity = activityRef.get();
                                        if (activity != null && !activity.isFinishing()) {
                                            activity.finish();
                                        }
                                    }
                                }
                            } else {
                                if (shareCallback != null) {
                                    shareCallback.onShareActionFail("QQ", 0, new ShareException(0, 0));
                                    shareCallback = null;
                                }
                                if (!currentActivity.isFinishing()) {
                                    currentActivity.finish();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the queued request and reports cancel at most once.
     */
    public void cancelPendingShare() {
        pendingParams = null;
        if (shareCallback != null) {
            shareCallback.onShareActionCancel("QQ");
            shareCallback = null;
        }
    }

    /**
     * Share result listener: each outcome reports once through shareCallback, clears it so later
     * outcomes are ignored, and then finishes the activity if it is still open.
     */
    public IUiListener createShareListener(final WeakReference<Activity> activityRef) {
        return new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if (shareCallback != null) {
                    // Success carries no data, whatever the SDK returned.
                    shareCallback.onShareActionSuccess("QQ", null);
                    shareCallback = null;
                }
                if (activityRef != null) {
                    Activity activity = activityRef.get();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (shareCallback != null) {
                    shareCallback.onShareActionFail("QQ", -1, new ShareException(uiError.errorMessage, -1, uiError.errorCode));
                    shareCallback = null;
                }
                if (activityRef != null) {
                    Activity activity = activityRef.get();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onCancel() {
                if (shareCallback != null) {
                    shareCallback.onShareActionCancel("QQ");
                    shareCallback = null;
                }
                if (activityRef != null) {
                    Activity activity = activityRef.get();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        };
    }

    @Override
    public String getPlatformName() {
        return "QQ";
    }
}
