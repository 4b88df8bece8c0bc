/*
 * Implements the WeChat platform for sharing and login on the WeChat Open SDK. share builds a
 * WXMediaMessage in the background from WeChatShareParams, picks one media object and a thumbnail,
 * and sends it; login sends an auth request. Both record the transaction and a listener in
 * pendingRequest. WeChatEventHandler reads and clears that field when the response arrives through
 * WeChatEntryActivity, so only the latest outstanding request can be answered. logout clears
 * stored params and the pending request.
 */
package com.evneren.lib.share.b;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;

import com.evneren.flash.R;

import com.evneren.lib.share.HttpUtils;
import com.evneren.lib.share.ShareException;
import com.evneren.lib.share.SharePlatform;
import com.evneren.lib.share.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public final class WeChatShare extends SharePlatform {

	/**
	 * Package-visible so WeChatEventHandler can build the token-exchange URL.
	 */
	String appId, appSecret;
	IWXAPI api;
	/**
	 * Pairs a transaction id with the listener to notify; a newer share or login overwrites it,
	 * and the earlier request's response then matches nothing.
	 */
	Pair<String, SharePlatform.ShareListener> pendingRequest;
	private String scope;

	private WeChatShare(String appId, String appSecret, String scope) {
		this.appId = appId;
		this.appSecret = appSecret;
		this.scope = scope;
		// The API is created and registered with appId once here, before any share or login sends
		// through it.
		api = WXAPIFactory.createWXAPI(ShareUtils.getContext(), this.appId, false);
		api.registerApp(this.appId);
	}

	@Override
	public final String getPlatformName() {
		return "WeChat";
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void share(final ShareRequest request, ShareListener listener) {
		final ShareUtils.MainThreadShareListener wrapper = new ShareUtils.MainThreadShareListener(listener);
		// Runs in the background because an http imagePath is downloaded and bitmaps are
		// compressed while building the message.
		ShareUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (request instanceof WeChatShareParams) {
					WeChatShareParams params = (WeChatShareParams) request;
					wrapper.platform = params.platform;

					// With type 0 the first matching branch wins, in the order webpage, video,
					// image, text; e.g. type 0 with both webpageUrl and text sends a webpage card
					// and the text is dropped.
					WXMediaMessage mediaMessage = new WXMediaMessage();

					// type: 0 全部, 1 文本, 2 图片, 3 网页, 4 视频
					if ((0 == params.type || 3 == params.type)
							&& !TextUtils.isEmpty(params.webpageUrl)) {

						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = params.webpageUrl;
						mediaMessage.mediaObject = webpage;

					} else if ((0 == params.type || 4 == params.type)
							&& (!TextUtils.isEmpty(params.videoUrl) || !TextUtils.isEmpty(params.videoLowBandUrl))) {

						WXVideoObject wxVideoObject = new WXVideoObject();
						wxVideoObject.videoUrl = params.videoUrl;
						wxVideoObject.videoLowBandUrl = params.videoLowBandUrl;
						mediaMessage.mediaObject = wxVideoObject;

					} else if ((0 == params.type || 2 == params.type)
							&& (null != params.imageData || null != params.imageBitmap || !TextUtils.isEmpty(params.imagePath))) {

						WXImageObject wxImageObject = new WXImageObject();
						// Cleared when a remote image cannot be fetched or a local file is
						// missing; mediaObject then stays null and the request fails with code 4
						// below.
						boolean finallySetImage = true;
						if (null != params.imageData) {
							wxImageObject.imageData = params.imageData;
						} else if (null != params.imageBitmap) {
							wxImageObject.imageData = ShareUtils.compressToJpeg(params.imageBitmap);
						} else if (null != params.imagePath) {
							// Paths starting with "http" are downloaded into imageData; other
							// paths are handed to WeChat as a local file path.
							if (params.imagePath.startsWith("http")) {
								wxImageObject.imageData = HttpUtils.fetchBytes(params.imagePath);
								if (null == wxImageObject.imageData) {
									finallySetImage = false;
								}
							} else {
								File image = new File(params.imagePath);
								if (image.exists()) {
									wxImageObject.imagePath = params.imagePath;
								} else {
									finallySetImage = false;
								}
							}
						}
						if (finallySetImage) {
							mediaMessage.mediaObject = wxImageObject;
						}
					} else if ((0 == params.type || 1 == params.type)
							&& !TextUtils.isEmpty(params.text)) {

						WXTextObject textObject = new WXTextObject();
						textObject.text = params.text;
						mediaMessage.mediaObject = textObject;
					}

					if (null != mediaMessage.mediaObject) {
						mediaMessage.title = params.title;
						mediaMessage.description = params.description;

						// Thumbnail sources in priority order: thumbData, thumbBitmap, thumbResId,
						// then the shared image itself, which means a remote image is fetched a
						// second time.
						Bitmap thumb = null;
						if (null != params.thumbData) {
							thumb = BitmapFactory.decodeByteArray(params.thumbData, 0, params.thumbData.length);
						} else if (null != params.thumbBitmap) {
							thumb = params.thumbBitmap;
						} else if (0 != params.thumbResId) {
							thumb = BitmapFactory.decodeResource(ShareUtils.getContext().getResources(), params.thumbResId);
						} else if (null != params.imageData) {
							thumb = BitmapFactory.decodeByteArray(params.imageData, 0, params.imageData.length);
						} else if (null != params.imageBitmap) {
							byte[] imageData = ShareUtils.compressToJpeg(params.imageBitmap);
							thumb = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
						} else if (null != params.imagePath) {
							if (params.imagePath.startsWith("http")) {
								byte[] data = HttpUtils.fetchBytes(params.imagePath);
								if (null != data) {
									thumb = BitmapFactory.decodeByteArray(data, 0, data.length);
								}
							} else {
								File imageFile = new File(params.imagePath);
								if (imageFile.exists()) {
									thumb = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
								}
							}
						}
						if (null != thumb) {
							Bitmap thumbBitmap = ShareUtils.createThumbnail(thumb);
							// Recycles only bitmaps decoded here; the caller's thumbBitmap is
							// kept, and so is a bitmap that createThumbnail returned unchanged,
							// since it is still compressed next.
							if (thumb != params.thumbBitmap && thumb != thumbBitmap) {
								thumb.recycle();
							}
							mediaMessage.thumbData = ShareUtils.compressToPng(thumbBitmap);
						}

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.message = mediaMessage;
						// request.name becomes the transaction that WeChatEventHandler compares
						// with the response.
						req.transaction = request.name;
						int scene;
						// A null platform maps to the empty string because a switch on a null
						// String throws NullPointerException.
						switch (null == params.platform ? "" : params.platform) {
							case "WeChatSession":
								scene = SendMessageToWX.Req.WXSceneSession;
								break;
							case "WeChatTimeLine":
								scene = SendMessageToWX.Req.WXSceneTimeline;
								break;
							case "WeChatFavorite":
								scene = SendMessageToWX.Req.WXSceneFavorite;
								break;
							default:
								// An unknown or missing platform name leaves scene at -1, none of
								// the three SDK scene constants.
								scene = -1;
								break;
						}
						req.scene = scene;
						// Recorded before sendReq so the listener is in place when the response
						// handler looks for it.
						pendingRequest = new Pair<String, ShareListener>(req.transaction, wrapper);
						api.sendReq(req);
					} else {
						// Reached when no branch set a media object, e.g. type 1 with empty text,
						// or an image that could not be loaded.
						wrapper.onShareActionFail("WeChat", 4,
								new ShareException(4, 0));
					}
				}
			}
		});
	}

	@Override
	public final void login(ShareListener listener) {
		// Fails at once with code 6 and a localized message, calling the caller's listener
		// directly rather than through a wrapper.
		if (!api.isWXAppInstalled()) {
			listener.onShareActionFail("WeChat", 6,
					new ShareException(ShareUtils.getContext().getString(
							R.string.share_error_no_install_client,
							"WeChat", "WeChat"), 6, 0));
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.transaction = UUID.randomUUID().toString();
		req.scope = scope;
		// state repeats the transaction so WeChatEventHandler can reject an auth response that
		// does not belong to this request.
		req.state = req.transaction;
		pendingRequest = new Pair<String, ShareListener>(req.transaction, new ShareUtils.MainThreadShareListener(listener));
		api.sendReq(req);
	}

	@Override
	public final void logout() {
		// After this, a late WeChat response finds no pending listener and notifies nobody.
		clearParams();
		pendingRequest = null;
	}

	/**
	 * Exceptions from the SDK while reading the intent are logged and not rethrown to the entry
	 * activity.
	 */
	final void handleIntent(Intent data, IWXAPIEventHandler eventHandler) {
		try {
			api.handleIntent(data, eventHandler);
		} catch (Exception e) {
			ShareUtils.logException(e.getMessage(), e);
		}
	}

	/**
	 * Factory that delays building the platform, and so registering with the SDK, until
	 * createPlatform is called; the public constructor fixes scope to snsapi_userinfo.
	 */
	public static final class WeChatAuthProvider implements SharePlatform.PlatformFactory {
		private String appId, appSecret, scope;

		public WeChatAuthProvider(String appId, String appSecret) {
			this(appId, appSecret, "snsapi_userinfo");
		}

		private WeChatAuthProvider(String appId, String appSecret, String scope) {
			this.appId = appId;
			this.appSecret = appSecret;
			this.scope = scope;
		}

		@Override
		public final SharePlatform createPlatform() {
			return new WeChatShare(appId, appSecret, scope);
		}

		@Override
		public final String getPlatformName() {
			return "WeChat";
		}
	}

	/**
	 * WeChat 分享参数
	 */
	@SuppressWarnings({"unused", "WeakerAccess"})
	public static final class WeChatShareParams extends ShareRequest {

		// Selects the scene: WeChatSession, WeChatTimeLine or WeChatFavorite; any other value, or
		// null, gives scene -1.
		public String platform;

		/**
		 * 分享卡片的标题
		 */
		public String title;

		/**
		 * 分享卡片的描述
		 */
		public String description;

		/**
		 * 要分享的文本内容
		 */
		public String text;

		/**
		 * 要分享的网页地址
		 */
		public String webpageUrl;
		// Package-private like the other image and thumbnail fields, so only code in this package
		// can set them.
		String videoUrl;
		String videoLowBandUrl;
		byte[] imageData;
		Bitmap imageBitmap;

		/**
		 * http图片地址或者本机图片路径
		 */
		public String imagePath;
		byte[] thumbData;
		Bitmap thumbBitmap;
		// 0 means no resource; any nonzero id is decoded from the app resources.
		int thumbResId;

		// Each instance passes a fresh random UUID to ShareRequest, so separate shares carry
		// distinct identifiers.
		public WeChatShareParams() {
			super(UUID.randomUUID().toString());
		}

		@Override
		public final String getName() {
			return "WeChat";
		}
	}
}
