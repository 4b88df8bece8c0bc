// Stand-in for Tencent IM SDK, legacy TIM API (com.tencent.imsdk:imsdk 4.x, native libImSDK.so): a group or one-to-one chat; sending succeeds at once (on the main thread) with no server, or goes to the IM server (TIMServerLink) when one is named.
package com.tencent.imsdk;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        msg.conversation = this;
        if (msg.getSender() == null) {
            msg.setSender(TIMManager.getInstance().getLoginUser());
        }
        if (TIMServerLink.base() == null) {
            TIMManager.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(msg);
                }
            });
            return;
        }
        String data = "";
        for (int i = 0; i < msg.getElementCount(); i++) {
            if (msg.getElement(i) instanceof TIMCustomElem) {
                data = new String(((TIMCustomElem) msg.getElement(i)).getData(), java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        String sender = TIMManager.getInstance().getLoginUser();
        TIMServerLink.callAsync("send", TIMServerLink.params("conv", type.name(), "peer", peer,
                "sender", sender == null ? "" : sender, "data", data), new TIMServerLink.Result() {
            @Override
            public void onSuccess() {
                callback.onSuccess(msg);
            }

            @Override
            public void onError(int code, String errorMsg) {
                callback.onError(code, errorMsg);
            }
        });
    }
}
