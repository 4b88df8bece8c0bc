// Stand-in for WeChat Open SDK (com.tencent.mm.opensdk:wechat-sdk-android-without-mta): the share request.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX {
    private SendMessageToWX() {
    }

    /**
     * This stub's Req has only fields and getType, with no argument check or Bundle conversion
     * like the SDK's Req.
     */
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public static final int WXSceneFavorite = 2;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
