/*
 * Attaches the stored access token to requests aimed at the configured server, signs them, and
 * reads the JSON "code" of each successful response to drive token refresh or logout. Requests
 * outside the base URL, or made while the stored token is empty, pass through unsigned. Codes
 * 10010 and 10111 refresh the token through TokenRefresher under this object's lock, at most once
 * per 30 seconds, then resend the request. Codes 10011 and 10113 clear the TokenStore, notify
 * sessionListener, and either throw or resend without a token. A failed HTTP status becomes
 * ApiException -110.
 */
package com.cyvario.data_sdk.interceptor;

import com.cyvario.data_sdk.AuthStateListener;
import com.cyvario.data_sdk.exception.ApiException;
import com.cyvario.data_sdk.model.TokenResult;
import com.cyvario.data_sdk.network.RequestSigner;
import com.cyvario.data_sdk.network.ServerConfig;
import com.cyvario.data_sdk.network.TokenRefresher;
import com.cyvario.data_sdk.network.TokenStore;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import okio.Buffer;
import okio.BufferedSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应码拦截，checkcode，access token验证
 *
 */
public final class AccessTokenInterceptor
  implements Interceptor
{
  private final TokenRefresher tokenRefresher;
  private final TokenStore tokenStore;
  private final RequestSigner headerProvider;
  private final Gson gson;
  /**
   * Milliseconds of the last refresh attempt; it is read and written only inside
   * synchronized(this).
   */
  private long lastRefreshTime = 0L;
  /**
   * When null, token errors only clear the store and do not notify anyone.
   */
  public AuthStateListener sessionListener;
  private ServerConfig hostConfig;

  public AccessTokenInterceptor(TokenStore tokenStore, TokenRefresher tokenRefresher, RequestSigner headerProvider, ServerConfig hostConfig) {
    this.hostConfig = hostConfig;
    this.gson = new Gson();
    this.tokenStore = tokenStore;
    this.tokenRefresher = tokenRefresher;
    this.headerProvider = headerProvider;
  }

  @Override
  public final Response intercept(Interceptor.Chain chain) throws IOException {
    Request request = chain.request();
    String baseUrl = this.hostConfig.getBaseUrl();
    // A request is handled only when no base URL is set or its URL starts with the base URL; other
    // requests go out unchanged.
    if ((baseUrl != null) && (!baseUrl.isEmpty()) && (!request.url().toString().startsWith(baseUrl)))
            return chain.proceed(request);
    // Presence of this header means an authentication failure should not force a new login, and it
    // is removed before sending.
    boolean optional = request.header("x-is-optional-token") != null;
    // The stored token's access token must be non-null, since isEmpty is called on it below.
    String accessToken = this.tokenStore.getToken().getAccessToken();
    String reqAccessToken = null;
    String method = request.method();
    RequestBody body = request.body();
    if (body != null) {
      Buffer buffer = new Buffer();
      body.writeTo(buffer);
      String content = buffer.readUtf8();
      // The dot does not match line breaks, so only a single-line body whose token is letters,
      // digits and underscores yields a match; for example, a body with "access_token":"ab_1"
      // gives reqAccessToken "ab_1".
      Pattern pattern = Pattern.compile(".*\"access_token\":\"([a-zA-Z0-9_]+)\".*");
      Matcher m = pattern.matcher(content);
      if (m.matches()) {
        reqAccessToken = m.group(1);
      }
    }
    else if ("GET".equals(method)) {
      HttpUrl httpUrl = request.url();
      if (httpUrl.querySize() > 0) {
        int count = httpUrl.querySize();
        // Names and values are read by query position.
        for (int i = 0; i < count; i++) {
          if ("access_token".equals(httpUrl.queryParameterName(i))) {
            reqAccessToken = httpUrl.queryParameterValue(i);
            break;
          }
        }
      }
    }
    // An empty stored token means there is no session, so the request is sent as it is and is not
    // signed.
    if (!accessToken.isEmpty()) {
      System.out.println("--------------intercept");
      // The request is rewritten only when the token it carries differs from the stored one,
      // including when it carries none.
      if (!accessToken.equals(reqAccessToken)) {
        request = withAccessToken(request, accessToken);
      }
      Request.Builder requestBuilder = request.newBuilder();
      this.headerProvider.sign(request, requestBuilder);
      Response response = chain.proceed(requestBuilder.removeHeader("x-is-optional-token").build());
      int type = -1;
      if (response.isSuccessful()) {
        ResponseBody resp = response.body();
        if (resp != null) {
          // read the "code" field from a copy of at most 1 MB of the body, leaving the original unread
          BufferedSource source = resp.source();
          source.request(1048576L);
          Buffer cloneCodeBuffer = source.buffer().clone();
          // The request call may buffer more than 1 MB, so the clone is cut to its first 1 MB
          // before parsing.
          if (cloneCodeBuffer.size() > 1048576L) {
            Buffer newCloneCodeBuffer = new Buffer();
            newCloneCodeBuffer.write(cloneCodeBuffer, 1048576L);
            cloneCodeBuffer.clear();
            cloneCodeBuffer = newCloneCodeBuffer;
          }
          // Parsing this copy leaves the original body unread, so the returned response can still
          // be consumed by the response converter.
          ResponseBody copy = ResponseBody.create(resp.contentType(), cloneCodeBuffer.size(), cloneCodeBuffer);
          JsonReader reader = this.gson.newJsonReader(copy.charStream());
          // The body must be a JSON object; a body with no "code" field leaves type at 0, which
          // the switch treats like any ordinary code.
          reader.beginObject();
          type = 0;
          while (reader.hasNext()) {
            if (reader.nextName().equals("code")) {
              type = reader.nextInt();
              break;
            }
            reader.skipValue();
          }
        }
      }
      // -1 remains only for a non-2xx status or a missing body; for example, status 429 closes the
      // response and throws ApiException(-110) with the rate-limit text.
      if (type == -1) {
        String errMsg;
        int retCode = response.code();
        switch (retCode) {
          case 403:
            errMsg = "签名错误";
            break;
          case 429:
            errMsg = "请求过于频繁";
            break;
          default:
            errMsg = "服务端异常";
        }
        response.close();
        throw new ApiException(-110, errMsg);
      }
      System.out.println("--------------first response:code=" + type);
      switch (type) {
        default:
          // Any code outside the four handled ones returns the response unread.
          return response;
        // codes that call for a token refresh
        case 10010:
        case 10111:
          response.close();
          // refreshAccessToken synchronizes on the same object, so refreshes and token reuse are
          // serialized across concurrent requests.
          synchronized (this) {
            System.out.println("--------------enter");
            String newToken = null;
            // Example: if the last attempt was 10000 ms ago, no refresh runs, and the token
            // already in the store, possibly written by another thread's refresh, is used instead.
            if (System.currentTimeMillis() - this.lastRefreshTime > 30000L) {
              try {
                newToken = refreshAccessToken(chain);
              } catch (final ApiException e) {
                e.printStackTrace();
                // For an optional request handleTokenError does not throw, so newToken stays null
                // and the request is resent with its token removed.
                if ((e.code == 10011) || (e.code == 10113))
                  handleTokenError(e.code, !optional);
                else {
                  throw e;
                }
              }
              // The time is recorded even after a handled failure, so for 30 s later refresh codes
              // reuse whatever the store then holds.
              this.lastRefreshTime = System.currentTimeMillis();
            } else {
              newToken = this.tokenStore.getToken().getAccessToken();
            }
            Request refreshed = withAccessToken(request, newToken);
            Request.Builder builder = refreshed.newBuilder();
            this.headerProvider.sign(refreshed, builder);
            request = builder.build();
            System.out.println("--------------leave");
            // The resent request's response is returned without another code check.
            return chain.proceed(request); }
        // codes that call for a new login
        case 10011:
        case 10113:
          response.close();
          // A non-optional request throws here with the original code; only optional requests
          // reach the resend below.
          handleTokenError(type, !optional);
          if (optional) {
            Request retryRequest = withAccessToken(request, null);
            Request.Builder retryBuilder = retryRequest.newBuilder();
            this.headerProvider.sign(retryRequest, retryBuilder);
            Request newReq = retryBuilder.build();
            System.out.println("refresh token err but not need login, remove token and retry");
            return chain.proceed(newReq);
          }
          return response; }
    }
    System.out.println("--------------not intercept");
    return chain.proceed(request);
  }

  /**
   * Clears the stored session to empty values, tells the listener whether a new login is needed,
   * and throws ApiException with the given code only when it is needed.
   */
  private void handleTokenError(int code, boolean requireLogin) throws IOException {
    this.tokenStore.setToken(new TokenResult("", "", 0L, 0, ""));
    if (this.sessionListener != null)
    {
      this.sessionListener.onAuthStateChanged(requireLogin);
    }
    if (requireLogin)
        throw new ApiException(code, "请重新登录");
  }

  /**
   * Rebuilds a GET or POST request so it carries the given token both in the accessToken header
   * and in the query or JSON body. A null or empty token removes the token from the query or body
   * and sets the header to an empty string.
   */
  private static Request withAccessToken(Request request, String accessToken)
    throws IOException
  {
    String method = request.method();
    Request newRequest;
    if (accessToken == null) {
      accessToken = "";
    }
    if ("GET".equals(method)) {
      // GET requests lose every access_token query parameter before at most one new one is added.
      HttpUrl.Builder builder = request.url().newBuilder().removeAllQueryParameters("access_token");
      if ((accessToken != null) && (accessToken.length() > 0)) {
        builder.removeAllQueryParameters("access_token");
        builder.addQueryParameter("access_token", accessToken);
      }
      HttpUrl newUrl = builder.build();
      newRequest = request.newBuilder().removeHeader("accessToken").header("accessToken", accessToken).url(newUrl).method("GET", (RequestBody) null).build();
    }
    else if ("POST".equals(method)) {
      RequestBody body = request.body();

      if (body == null) {
        throw new IOException("The Post Method Must Have Body");
      }
      Buffer buffer = new Buffer();
      body.writeTo(buffer);
      String str = buffer.readUtf8();
      MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
      JSONObject json;
      try {
        // A body that is not a JSON object is replaced by an empty object, so the resent body
        // holds at most the token.
        json = new JSONObject(str);
      } catch (JSONException e) {
        e.printStackTrace();
        json = new JSONObject();
      }
      try {
        if ((accessToken != null) && (accessToken.length() > 0)) {
          json.put("access_token", accessToken);
        } else {
          json.remove("access_token");
        }
        str = json.toString();
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // The rebuilt POST body is always sent as UTF-8 JSON, whatever its original content type.
      RequestBody newBody = RequestBody.create(mediaType, str);
      newRequest = request.newBuilder().removeHeader("accessToken").header("accessToken", accessToken).removeHeader("x-is-optional-token").method("POST", newBody).build();
    } else {
      // Only GET and POST can carry a token here; any other method fails the call.
      throw new IOException("Current Api Server Not Support Http Method: " + method);
    }
    return newRequest;
  }

  private synchronized String refreshAccessToken(Interceptor.Chain chain)
    throws IOException
  {
    // A missing or empty refresh token is reported with the same code (10113) as a server
    // login-required response, so the caller handles both alike.
    String refreshToken = this.tokenStore.getToken().getRefreshToken();
    if ((refreshToken == null) || (refreshToken.isEmpty())) {
      throw new ApiException(10113, "请重新登录");
    }
    TokenResult refreshResult = this.tokenRefresher.refreshToken(chain, refreshToken);
    if (refreshResult == null) {
      // A null result from the refresher counts as a failure with the generic -110 code.
      throw new ApiException(-110, "获取Token异常");
    }
    this.tokenStore.setToken(refreshResult);
    return refreshResult.getAccessToken();
  }
}
