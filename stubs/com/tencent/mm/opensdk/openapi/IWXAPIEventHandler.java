// Stand-in for WeChat Open SDK (com.tencent.mm.opensdk:wechat-sdk-android-without-mta): receives WeChat's requests and replies; never called here.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
