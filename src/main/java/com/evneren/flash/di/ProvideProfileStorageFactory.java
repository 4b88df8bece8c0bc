/*
 * Supplies the ProfileStorage binding: each get() takes the Context from its provider and wraps it
 * in a new CurrentUserStore.
 */
package com.evneren.flash.di;

import android.content.Context;
import com.cyvario.data_sdk.api.ProfileStorage;
import com.evneren.flash.config.CurrentUserStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideProfileStorageFactory implements Factory<ProfileStorage> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ProvideProfileStorageFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ProfileStorage get() {
    Context context = contextProvider.get();
    // A new CurrentUserStore is built per call, so any sharing of one instance must come from the
    // component's scoping; this null check cannot fail.
    return Preconditions.checkNotNull(new CurrentUserStore(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
