// Stand-in for Tencent X5 / TBS WebView (com.tencent.tbs:tbssdk): the answer to a JS alert/confirm, passed on to the system JsResult.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
