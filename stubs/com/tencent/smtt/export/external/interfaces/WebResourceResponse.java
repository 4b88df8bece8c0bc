// Stand-in for Tencent X5 / TBS WebView (com.tencent.tbs:tbssdk): an HTTP error response, holding the system android.webkit.WebResourceResponse.
package com.tencent.smtt.export.external.interfaces;

public class WebResourceResponse {
    private final android.webkit.WebResourceResponse value;

    public WebResourceResponse(android.webkit.WebResourceResponse value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
