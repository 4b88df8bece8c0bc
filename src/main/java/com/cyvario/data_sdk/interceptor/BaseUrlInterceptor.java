/*
 * Sends each request to the base URL the ServerConfig currently holds and sets every configured
 * header on it. The base URL read at construction is the prefix that gets replaced whenever the
 * configured value changes later.
 */
package com.cyvario.data_sdk.interceptor;

import android.text.TextUtils;

import com.cyvario.data_sdk.network.ServerConfig;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 动态替换baseUrl
 *
 */
public final class BaseUrlInterceptor
  implements Interceptor
{
  private final ServerConfig config;
  private final String baseUrl;
  
  public BaseUrlInterceptor(ServerConfig config)
  {
    this.config = config;
    // Kept as the reference value; each call compares the live config against it and never updates
    // it.
    this.baseUrl = config.getBaseUrl();
  }
  
  @Override
  public final Response intercept(Interceptor.Chain chain)
    throws IOException
  {
    Request request = chain.request();
    Request.Builder requestBuilder = request.newBuilder();
    String baseUrl = this.config.getBaseUrl();
    // TextUtils.equals also treats two nulls as equal; when the URLs differ, every occurrence of
    // the old base text in the URL string is replaced, so a request to the old base plus a path
    // goes to the new base plus the same path.
    if (!TextUtils.equals(this.baseUrl, baseUrl))
    {
      String str = request.url().toString().replace(this.baseUrl, baseUrl);
      requestBuilder.url(str);
    }
    Map headers = this.config.getHeaders();
    Iterator i = headers.keySet().iterator();
    while (i.hasNext())
    {
      String key = (String)i.next();
      String value = (String)headers.get(key);
      // header() replaces any existing header with the same name, so configured values take
      // precedence over ones already on the request.
      requestBuilder.header(key, value);
    }
    return chain.proceed(requestBuilder.build());
  }
}
