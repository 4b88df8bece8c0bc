// Stand-in for Qiniu upload SDK (com.qiniu:qiniu-android-sdk): the outcome of one upload: HTTP status (or a negative local code) and the server's error text.
package com.qiniu.android.http;

import org.json.JSONObject;

public final class ResponseInfo {
    public static final int NetworkError = -1;
    public static final int Cancelled = -2;

    public final int statusCode;
    public final String error;
    public final JSONObject response;

    public ResponseInfo(int statusCode, String error, JSONObject response) {
        this.statusCode = statusCode;
        this.error = error;
        this.response = response;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", error:" + error + ", response:" + response + "}";
    }
}
