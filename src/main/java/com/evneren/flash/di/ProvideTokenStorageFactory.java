/*
 * Binds TokenStore to a TokenRepository built around the Context taken from its provider on each
 * get().
 */
package com.evneren.flash.di;

import android.content.Context;
import com.cyvario.data_sdk.network.TokenStore;
import com.evneren.flash.config.TokenRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideTokenStorageFactory implements Factory<TokenStore> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ProvideTokenStorageFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TokenStore get() {
    Context context = contextProvider.get();
    // Consumers see only the TokenStore interface; each call makes a new TokenRepository, and the
    // null check never fires since a constructor never returns null.
    return Preconditions.checkNotNull(new TokenRepository(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
