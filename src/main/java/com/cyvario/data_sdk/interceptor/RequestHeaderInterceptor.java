/*
 * Signs every outgoing request by letting RequestSigner read the original request and write its
 * changes into a builder, then sends the built copy.
 */
package com.cyvario.data_sdk.interceptor;

import com.cyvario.data_sdk.network.RequestSigner;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求签名
 *
 */
public final class RequestHeaderInterceptor
  implements Interceptor
{
  private final RequestSigner headerProvider;
  
  public RequestHeaderInterceptor(RequestSigner headerProvider)
  {
    this.headerProvider = headerProvider;
  }
  
  @Override
  public final Response intercept(Interceptor.Chain chain)
    throws IOException
  {
    Request request = chain.request();
    Request.Builder requestBuilder = request.newBuilder();
    this.headerProvider.sign(request, requestBuilder);
    return chain.proceed(requestBuilder.build());
  }
}
