package com.cyvario.data_sdk.interceptor;

import android.text.TextUtils;

import com.cyvario.data_sdk.network.ServerConfig;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.u;

/**
 * 动态替换baseUrl
 *
 */
public final class BaseUrlInterceptor
  implements u
{
  private final ServerConfig config;
  private final String baseUrl;
  
  public BaseUrlInterceptor(ServerConfig config)
  {
    this.config = config;
    // The base URL at construction time; later config changes are detected against it.
    this.baseUrl = config.getBaseUrl();
  }
  
  @Override
  public final ac a(u.a_2 chain)
    throws IOException
  {
    aa request = chain.a();
    aa.a_2 requestBuilder = request.a();
    String baseUrl = this.config.getBaseUrl();
    if (!TextUtils.equals(this.baseUrl, baseUrl))
    {
      // Plain text replace swaps every occurrence of the old base, not only the prefix.
      String str = request.a.toString().replace(this.baseUrl, baseUrl);
      requestBuilder.a(str);
    }
    // Config headers are applied on every request, so getHeaders must not return null.
    Map headers = this.config.getHeaders();
    Iterator i = headers.keySet().iterator();
    while (i.hasNext())
    {
      String key = (String)i.next();
      String value = (String)headers.get(key);
      requestBuilder.b(key, value);
    }
    return chain.a(requestBuilder.a());
  }
}
