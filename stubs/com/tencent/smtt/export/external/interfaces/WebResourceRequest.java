// Stand-in for Tencent X5 / TBS WebView (com.tencent.tbs:tbssdk): a request of the page, holding the system android.webkit.WebResourceRequest.
package com.tencent.smtt.export.external.interfaces;

public class WebResourceRequest {
    private final android.webkit.WebResourceRequest value;

    public WebResourceRequest(android.webkit.WebResourceRequest value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
