package com.evneren.flash.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.flash.utils.pay.WxPayChannel;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The activity WeChat starts with a payment reply (it must be
 * {@code <applicationId>.wxapi.WXPayEntryActivity}). The reply goes to WxPayChannel, which calls the
 * pending pay callback; the activity has no UI and finishes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxPayChannel.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WxPayChannel.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WxPayChannel.onPayResult(baseResp.errStr, baseResp.errCode);
    }
}
