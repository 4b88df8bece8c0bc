/*
 * Weibo login and share run in two steps around ShareActivity. share(request, listener) only
 * stores the request in pendingParams and the wrapped listener in shareListener, then starts the
 * activity. The activity later calls share(handler), which takes the stored request, builds the
 * message on a background thread and passes it to the SDK on the main thread. Login ends in
 * UserInfoCallback, which merges the profile reply with the uid and tokens already held in the
 * platform's params. pendingParams, shareListener and loginListener are the only per-flow state;
 * the cancel methods and logout clear it.
 */
package com.evneren.lib.share.weibo;

import static com.evneren.lib.share.HttpUtils.downloadToFile;
import static com.evneren.lib.share.ShareUtils.getContext;
import static com.evneren.lib.share.ShareUtils.getImageExtension;
import static com.evneren.lib.share.ShareUtils.logException;
import static com.evneren.lib.share.ShareUtils.md5;
import static com.evneren.lib.share.ShareUtils.runInBackground;
import static com.evneren.lib.share.ShareUtils.runOnMainThread;

import android.content.Intent;
import android.text.TextUtils;

import com.evneren.lib.share.ShareActivity;
import com.evneren.lib.share.ShareException;
import com.evneren.lib.share.SharePlatform;
import com.evneren.lib.share.ShareUtils;
import com.evneren.lib.share.ShareUtils.MainThreadShareListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Weibo login and share. Like QqShare, both flows start a ShareActivity (extra_type 2 for login,
 * 3 for share), which runs the Weibo SDK and reports back through shareListener / loginListener.
 * Each listener fires at most once, because it is set to null right after it is notified.
 */
public final class WeiboPlatform extends SharePlatform {

    /**
     * Creates a new WeiboPlatform on each call, under the same "weibo" name the platform reports.
     */
    public static final class WeiboPlatformFactory implements PlatformFactory {

        @Override
        public SharePlatform createPlatform() {
            return new WeiboPlatform();
        }

        @Override
        public String getPlatformName() {
            return "weibo";
        }
    }

    /**
     * Share request for Weibo. The text sent is content, a space and webpageUrl; only the first
     * image is sent.
     */
    public static final class WeiboShareParams extends ShareRequest {

        public WeiboShareParams() {
            // Each request gets a random UUID as its id, so two requests with identical fields
            // still differ.
            super(UUID.randomUUID().toString());
        }

        @Override
        public String getName() {
            return "weibo";
        }

        public String title;
        public String content;
        public String webpageUrl;
        public ArrayList<String> imageUrls;
    }

    /**
     * Login through the Weibo client only (SsoHandler.authorizeClientSso).
     */
    public boolean ssoEnabled;
    /**
     * Login through the web page only (SsoHandler.authorizeWeb). Neither flag: SsoHandler.authorize.
     */
    public boolean webEnabled;
    public ShareListener shareListener;
    public ShareListener loginListener;
    /**
     * Set by share(request, listener) and taken (then set to null) by share(handler).
     */
    private WeiboShareParams pendingParams;

    @Override
    public String getPlatformName() {
        return "weibo";
    }

    @Override
    public void login(ShareListener listener) {
        // A login started while another is pending replaces the earlier listener without notifying
        // it.
        loginListener = new MainThreadShareListener(listener);
        Intent intent = new Intent(getContext(), ShareActivity.class);
        // NEW_TASK is required by Android whenever the context returned by getContext() is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_type", 2);
        getContext().startActivity(intent);
    }

    /**
     * Any other request type is ignored: the listener is never called and no activity starts.
     */
    @Override
    public void share(ShareRequest request, ShareListener listener) {
        // Only WeiboShareParams are handled.
        if (request instanceof WeiboShareParams) {
            pendingParams = (WeiboShareParams) request;
            shareListener = new MainThreadShareListener(listener);
            Intent intent = new Intent(getContext(), ShareActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_type", 3);
            getContext().startActivity(intent);
        }
    }

    /**
     * Called by ShareActivity with its share handler. Remote images are downloaded first, so that
     * only a local path is handed to the SDK. The result comes back through ShareActivity.
     */
    public void share(final WbShareHandler handler) {
        final WeiboShareParams params = pendingParams;
        // The request is cleared before use, so a second call from the activity finds null and
        // reports a cancel instead of sharing twice.
        pendingParams = null;
        if (params == null) {
            cancelShare();
            return;
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                String imagePath = null;
                // Only the first URL is used; the "http" prefix test also matches https links.
                if (params.imageUrls != null && params.imageUrls.size() > 0) {
                    String link = params.imageUrls.get(0);
                    if (link != null && link.startsWith("http")) {
                        // The cache file name comes from the md5 of the link, so the same URL
                        // always maps to the same file.
                        File localPhoto = new File(getContext().getExternalCacheDir(), md5(link) + getImageExtension(link));
                        downloadToFile(link, localPhoto);
                        // If no file exists after the download, the share goes out as text only.
                        if (localPhoto.exists()) {
                            imagePath = localPhoto.getAbsolutePath();
                        }
                    } else if (link != null && new File(link).exists()) {
                        imagePath = link;
                    }
                }
                final WeiboMultiMessage message = new WeiboMultiMessage();
                TextObject textObject = new TextObject();
                textObject.title = params.title;
                // With content "Hi" and webpageUrl "u" the text is "Hi u"; with null content it is
                // just "u"; with a null URL it is "Hi " with a trailing space.
                textObject.text = (params.content == null ? "" : params.content + " ") + (params.webpageUrl == null ? "" : params.webpageUrl);
                textObject.actionUrl = params.webpageUrl;
                message.textObject = textObject;
                if (imagePath != null) {
                    ImageObject imageObject = new ImageObject();
                    imageObject.imagePath = imagePath;
                    message.imageObject = imageObject;
                }
                // The message is built off the main thread, but the SDK call runs on the main
                // thread.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.shareMessage(message, false);
                    }
                });
            }
        });
    }

    /**
     * Reports cancel of the pending share once.
     */
    public void cancelShare() {
        // Clearing pendingParams here means a later share(handler) call finds null and takes the
        // cancel path.
        pendingParams = null;
        if (shareListener != null) {
            shareListener.onShareActionCancel("weibo");
            shareListener = null;
        }
    }

    /**
     * Reports cancel of the pending login once.
     */
    public void cancelLogin() {
        // Does nothing when no login is pending or its result was already reported.
        if (loginListener != null) {
            loginListener.onShareActionCancel("weibo");
            loginListener = null;
        }
    }

    @Override
    public void logout() {
        // Clears the stored params, including any login credentials, and drops pending listeners
        // without notifying them.
        clearParams();
        shareListener = null;
        loginListener = null;
        pendingParams = null;
    }

    /**
     * Last step of login: turns the users/show response into the result map, as the QQ and
     * WeChat platforms do.
     */
    public static final class UserInfoCallback implements ShareUtils.ResultCallback<String> {
        private final WeiboPlatform platform;

        public UserInfoCallback(WeiboPlatform platform) {
            this.platform = platform;
        }

        @Override
        public void onResult(String data) {
            try {
                ShareUtils.logDebug(data);
                JSONObject json = new JSONObject(data);
                HashMap<String, String> resultMap = new HashMap<>();
                resultMap.put("nickname", json.optString("screen_name"));
                String avatar = json.optString("avatar_large");
                // A missing or empty avatar_large falls back to profile_image_url.
                resultMap.put("avatar", TextUtils.isEmpty(avatar) ? json.optString("profile_image_url") : avatar);
                // Any gender other than exactly "m", including a missing one, becomes "women".
                resultMap.put("sex", "m".equals(json.optString("gender")) ? "man" : "women");
                resultMap.put("province", json.optString("province"));
                resultMap.put("city", json.optString("city"));
                resultMap.put("data_src", data);

                // The map is handed over holding only the profile fields; the four credential keys
                // are added after this call.
                platform.putAllParams(resultMap);

                // These values are read from the platform's params, which must already hold them
                // from the earlier login steps.
                resultMap.put("uid", platform.getParam("uid"));
                resultMap.put("token", platform.getParam("token"));
                resultMap.put("refresh_token", platform.getParam("refresh_token"));
                resultMap.put("expires", platform.getParam("expires"));

                if (platform.loginListener != null) {
                    platform.loginListener.onShareActionSuccess("weibo", resultMap);
                    platform.loginListener = null;
                }
            } catch (Exception e) {
                logException(e.getMessage(), e);
                if (platform.loginListener != null) {
                    // A parse failure reports code 4 with status 0, while onStatus reports code 4
                    // with the status it received.
                    platform.loginListener.onShareActionFail("weibo", 4, new ShareException(4, 0));
                    platform.loginListener = null;
                }
            }
        }

        @Override
        public void onStatus(int status) {
            if (platform.loginListener != null) {
                platform.loginListener.onShareActionFail("weibo", 4, new ShareException(4, status));
                platform.loginListener = null;
            }
        }
    }
}
