/*
 * Receives the intents WeChat delivers to the app, on creation and on each later delivery. Each
 * one is forwarded to the registered WeChatShare with a WeChatEventHandler bound to this activity.
 * When no platform is registered, the intent is ignored.
 */
package com.evneren.lib.share.b;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * WeChat 回调入口 Activity，将收到的 Intent 交给已注册的微信平台处理
 */
@SuppressWarnings("WeakerAccess")
public abstract class WeChatEntryActivity extends Activity {

	/**
	 * Created once in onCreate and reused by onNewIntent, so the handler keeps referring to this
	 * activity.
	 */
	private WeChatEventHandler mWechatEventHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWechatEventHandler = new WeChatEventHandler(this);
		WeChatShare platform = WeChatEventHandler.findPlatform();
		if (platform != null) {
			platform.handleIntent(getIntent(), mWechatEventHandler);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		WeChatShare platform = WeChatEventHandler.findPlatform();
		if (platform != null) {
			platform.handleIntent(intent, mWechatEventHandler);
		}
	}
}
