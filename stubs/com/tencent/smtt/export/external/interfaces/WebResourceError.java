// Stand-in for Tencent X5 / TBS WebView (com.tencent.tbs:tbssdk): a load error, holding the system android.webkit.WebResourceError.
package com.tencent.smtt.export.external.interfaces;

public class WebResourceError {
    private final android.webkit.WebResourceError value;

    public WebResourceError(android.webkit.WebResourceError value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
