package com.cyvario.data_sdk.network;

import com.cyvario.data_sdk.model.TokenResult;

import io.reactivex.Observable;

/**
 * Where the access/refresh token pair is kept (the app's implementation is config.TokenRepository).
 * A Java interface, so Kotlin callers may write both {@code getToken()} and {@code token}.
 */
public interface TokenStore {
  TokenResult getToken();

  void setToken(TokenResult result);

  Observable<TokenResult> tokenSubject();
}
