// Stand-in for Qiniu upload SDK (com.qiniu:qiniu-android-sdk): form upload. put() really sends the bytes as one multipart POST (fields token, key, extra params, file) to Configuration.upHost() with OkHttp, and reports the JSON answer through ResponseInfo on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Unlike the SDK, which retries and can switch hosts, each upload is sent once to the one host
 * from Configuration.
 */
public final class UploadManager {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final Configuration config;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration config) {
        this.config = config;
        client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .writeTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    public void put(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        upload(RequestBody.create(OCTET_STREAM, file), file.getName(), key, token, handler, options);
    }

    public void put(byte[] data, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        upload(RequestBody.create(OCTET_STREAM, data), "?", key, token, handler, options);
    }

    private void upload(RequestBody fileBody, String fileName, final String key, String token,
                        final UpCompletionHandler handler, final UploadOptions options) {
        if (isCancelled(options)) {
            finish(handler, key, new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user", null), null);
            return;
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        form.addFormDataPart("token", token);
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        if (options != null && options.params != null) {
            for (Map.Entry<String, String> param : options.params.entrySet()) {
                form.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        form.addFormDataPart("file", key != null ? key : fileName, fileBody);
        Request request = new Request.Builder().url(config.upHost()).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(handler, key, new ResponseInfo(ResponseInfo.NetworkError, String.valueOf(e.getMessage()), null), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = null;
                String error = null;
                ResponseBody body = response.body();
                String text = body == null ? "" : body.string();
                try {
                    json = text.isEmpty() ? null : new JSONObject(text);
                } catch (JSONException e) {
                    error = "bad response: " + text;
                }
                if (response.code() != 200 && error == null) {
                    error = json != null ? json.optString("error", response.message()) : response.message();
                }
                if (isCancelled(options)) {
                    finish(handler, key, new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user", null), null);
                    return;
                }
                ResponseInfo info = new ResponseInfo(response.code(), error, json);
                // The SDK reports progress while the bytes are sent, but here the handler is
                // called at most once, with 1.0, and only after a 200 answer with no error.
                if (info.isOK() && options != null && options.progressHandler != null) {
                    final UpProgressHandler progress = options.progressHandler;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.progress(key, 1.0);
                        }
                    });
                }
                finish(handler, key, info, json);
            }
        });
    }

    private static boolean isCancelled(UploadOptions options) {
        return options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled();
    }

    private void finish(final UpCompletionHandler handler, final String key, final ResponseInfo info,
                        final JSONObject json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, json);
            }
        });
    }
}
