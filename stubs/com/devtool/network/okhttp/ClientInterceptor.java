// Stand-in for a debug network interceptor (Stetho's StethoInterceptor under another name, com.facebook.stetho:stetho-okhttp3): passes every request through unchanged.
package com.devtool.network.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ClientInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
