/*
 * Bridge Activity that runs a QQ or Weibo action chosen by the int extra "extra_type": 0 is a QQ
 * share, 1 a QQ login, 2 a Weibo login and 3 a Weibo share. startShare first needs the
 * write-external-storage permission, then gets the platform from ShareManager, applies its
 * optional loading UI and starts the SDK flow. Results return through onActivityResult, which
 * sends QQ request codes to Tencent and all other codes to the Weibo SSO or share handler. The
 * inner Weibo callbacks report outcomes to the platform, clear their handler fields and finish.
 * Pressing back or denying the permission cancels the pending action first.
 */
package com.evneren.lib.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.evneren.flash.R;

import com.evneren.lib.share.a.QqShare;
import com.evneren.lib.share.weibo.WeiboPlatform;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;

/**
 * 分享中转Activity
 */
public class ShareActivity extends Activity {
    /**
     * Created lazily for a Weibo login and set back to null by WeiboAuthListener when the flow
     * ends. Whether it is set decides how onActivityResult routes a non-QQ result.
     */
    private SsoHandler ssoHandler;
    /**
     * The share handler is created and registered once per instance; WeiboShareCallback clears
     * both it and shareCallback after each outcome.
     */
    private WbShareHandler shareHandler;
    private WbAuthListener authListener;
    private WbShareCallback shareCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startShare(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls, in cancelPendingShare and after
        // a permission grant, see the new extra_type.
        setIntent(intent);
        startShare(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Cancelling before super lets the platform report the cancel before the activity
        // finishes.
        cancelPendingShare();
        super.onBackPressed();
    }

    private void cancelPendingShare() {
        // A missing extra gives -1, which matches no branch, so nothing is cancelled.
        int shareType = getIntent().getIntExtra("extra_type", -1);
        // 2、3：微博；0、1：QQ
        if (shareType == 3 || shareType == 2) {
            SharePlatform platform = ShareManager.getPlatform("weibo");
            if (platform instanceof WeiboPlatform) {
                WeiboPlatform share = (WeiboPlatform) platform;
                // Type 3 is a Weibo share and type 2 a Weibo login.
                if (shareType == 3) {
                    share.cancelShare();
                } else {
                    share.cancelLogin();
                }
            }
        } else if (shareType == 0 || shareType == 1) {
            SharePlatform platform = ShareManager.getPlatform("QQ");
            if (platform instanceof QqShare) {
                QqShare share = (QqShare) platform;
                // Type 1 is a QQ login and type 0 a QQ share.
                if (shareType == 1) {
                    share.notifyAuthCancelled();
                } else {
                    share.cancelPendingShare();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ SDK 的请求码
        if (requestCode == 10103
                || requestCode == 10104
                || requestCode == 11101) {
            SharePlatform platform = ShareManager.getPlatform("QQ");
            if (platform instanceof QqShare) {
                QqShare share = (QqShare) platform;
                // Request code 11101 is handled as a login result, while 10103 and 10104 are
                // handled as share results. Each call gets a new listener that holds this activity
                // only through a WeakReference.
                if (requestCode == 11101) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, share.createLoginListener(new WeakReference<Activity>(this)));
                } else if (requestCode == 10103 || requestCode == 10104) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, share.createShareListener(new WeakReference<Activity>(this)));
                }
            }
        } else {
            // An active SSO login takes precedence. Otherwise a pending share with its callback
            // receives the result intent, and when neither is set the result is ignored.
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            } else if (shareHandler != null && shareCallback != null) {
                shareHandler.doResultIntent(data, shareCallback);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 3456 matches the request code used in startShare, and a grant replays the stored intent.
        // Any other outcome, including an empty grant array or a different request code, cancels
        // the pending action and finishes.
        if (requestCode == 3456 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startShare(getIntent());
        } else {
            cancelPendingShare();
            finish();
        }
    }

    private void startShare(Intent intent) {
        // Every share type needs this permission. Without it the method asks and returns, and
        // onRequestPermissionsResult calls back in here after a grant.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager
                .PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 3456);
            return;
        }

        int shareType = intent.getIntExtra("extra_type", -1);
        // An unknown type, including -1 for a missing extra, matches no case, so nothing starts
        // and finish is not called.
        switch (shareType) {
            case 0: {
                SharePlatform platform = ShareManager.getPlatform("QQ");
                if (platform instanceof QqShare) {
                    applyUiConfig(platform.uiConfig);
                    ((QqShare) platform).dispatchShare(this);
                }
                break;
            }
            case 1: {
                SharePlatform platform = ShareManager.getPlatform("QQ");
                if (platform instanceof QqShare) {
                    applyUiConfig(platform.uiConfig);
                    ((QqShare) platform).startLogin(this);
                }
                break;
            }
            case 2: {
                SharePlatform platform = ShareManager.getPlatform("weibo");
                if (platform instanceof WeiboPlatform) {
                    applyUiConfig(platform.uiConfig);
                    WeiboPlatform share = (WeiboPlatform) platform;
                    // The handler and listener are reused if they are still set from an earlier
                    // login in this instance.
                    if (ssoHandler == null) {
                        ssoHandler = new SsoHandler(this);
                    }
                    if (authListener == null) {
                        authListener = new WeiboAuthListener(share);
                    }
                    // SSO-only takes priority over web-only. When neither flag is set, the SDK's
                    // default authorize call is used.
                    if (share.ssoEnabled) {
                        ssoHandler.authorizeClientSso(authListener);
                    } else if (share.webEnabled) {
                        ssoHandler.authorizeWeb(authListener);
                    } else {
                        ssoHandler.authorize(authListener);
                    }
                }
                break;
            }
            case 3: {
                SharePlatform platform = ShareManager.getPlatform("weibo");
                if (platform instanceof WeiboPlatform) {
                    applyUiConfig(platform.uiConfig);
                    WeiboPlatform share = (WeiboPlatform) platform;
                    if (shareHandler == null) {
                        shareHandler = new WbShareHandler(this);
                        shareHandler.registerApp();
                    }
                    // A new callback is created for every share, while the registered handler is
                    // kept.
                    shareCallback = new WeiboShareCallback(share);
                    share.share(shareHandler);
                }
                break;
            }
        }
    }

    /**
     * Does nothing unless the config exists and is enabled. A layoutRes of 0 selects the built-in
     * loading layout, whose tint, text colour and text can each be overridden; any other value
     * replaces that layout entirely. The colours are resource ids resolved through
     * ContextCompat.getColor, and 0 keeps the default.
     */
    private void applyUiConfig(SharePlatform.UiConfig config) {
        if (config != null && config.enabled) {
            if (config.layoutRes == 0) {
                setContentView(R.layout.share_activity);
                if (config.tintColor != 0) {
                    ((ContentLoadingProgressBar) findViewById(R.id.clpb_loading))
                            .getIndeterminateDrawable()
                            .setColorFilter(ContextCompat.getColor(this, config.tintColor), PorterDuff.Mode.MULTIPLY);
                }
                TextView loadingTextView = (TextView) findViewById(R.id.tv_loading);
                if (config.textColor != 0) {
                    loadingTextView.setTextColor(ContextCompat.getColor(this, config.textColor));
                }
                if (config.loadingText != null) {
                    loadingTextView.setText(config.loadingText);
                }
            } else {
                setContentView(config.layoutRes);
            }
        }
    }

    /**
     * Success and failure notify shareListener once and then set it to null so it cannot fire
     * again, while a cancel goes through the platform's cancelShare. Every path clears the
     * activity's share fields and finishes.
     */
    final class WeiboShareCallback implements WbShareCallback {
        private WeiboPlatform platform;

        WeiboShareCallback(WeiboPlatform platform) {
            this.platform = platform;
        }

        @Override
        public final void onWbShareSuccess() {
            if (platform.shareListener != null) {
                platform.shareListener.onShareActionSuccess("weibo", null);
                platform.shareListener = null;
            }
            shareHandler = null;
            shareCallback = null;
            finish();
        }

        @Override
        public final void onWbShareCancel() {
            platform.cancelShare();
            shareHandler = null;
            shareCallback = null;
            finish();
        }

        @Override
        public final void onWbShareFail() {
            if (platform.shareListener != null) {
                platform.shareListener.onShareActionFail("weibo", -1, new ShareException(-1, 0));
                platform.shareListener = null;
            }
            shareHandler = null;
            shareCallback = null;
            finish();
        }
    }

    /**
     * On success, stores the uid, token, refresh_token and expires values as platform params. It
     * then starts a background profile request through UserInfoCallback and finishes without
     * waiting for that request.
     */
    final class WeiboAuthListener implements WbAuthListener {
        private WeiboPlatform platform;

        WeiboAuthListener(WeiboPlatform platform) {
            this.platform = platform;
        }

        @Override
        public final void onSuccess(Oauth2AccessToken oauth2AccessToken) {
            this.platform.putParam("uid", oauth2AccessToken.getUid());
            this.platform.putParam("token", oauth2AccessToken.getToken());
            this.platform.putParam("refresh_token", oauth2AccessToken.getRefreshToken());
            // The expiry time is stored as its decimal string, because params hold only strings.
            this.platform.putParam("expires", String.valueOf(oauth2AccessToken.getExpiresTime()));
            final String url = String.format("https://api.weibo.com/2/users/show.json?access_token=%s&uid=%s",
                    oauth2AccessToken.getToken(),
                    oauth2AccessToken.getUid());
            HttpUtils.downloadAsync(url, "GET", new WeiboPlatform.UserInfoCallback(this.platform));
            ssoHandler = null;
            authListener = null;
            finish();
        }

        @Override
        public final void cancel() {
            this.platform.cancelLogin();
            ssoHandler = null;
            authListener = null;
            finish();
        }

        @Override
        public final void onFailure(WbConnectErrorMessage errorMessage) {
            if (this.platform.loginListener != null) {
                // A failure carries the SDK's error message with error code -1 and sub code 0.
                this.platform.loginListener.onShareActionFail("weibo", -1, new ShareException(errorMessage.getErrorMessage(), -1, 0));
                this.platform.loginListener = null;
            }
            ssoHandler = null;
            authListener = null;
            finish();
        }
    }

}
