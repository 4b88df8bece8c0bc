package com.cyvario.data_sdk.interceptor;

import com.cyvario.data_sdk.network.RequestSigner;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.u;

/**
 * 请求签名
 *
 */
public final class RequestHeaderInterceptor
  implements u
{
  private final RequestSigner headerProvider;
  
  public RequestHeaderInterceptor(RequestSigner headerProvider)
  {
    this.headerProvider = headerProvider;
  }
  
  @Override
  public final ac a(u.a_2 chain)
    throws IOException
  {
    aa request = chain.a();
    aa.a_2 requestBuilder = request.a();
    // The signer reads the original request and writes into the builder; only the built copy is
    // sent on.
    this.headerProvider.sign(request, requestBuilder);
    return chain.a(requestBuilder.a());
  }
}
