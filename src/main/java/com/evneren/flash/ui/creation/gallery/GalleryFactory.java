/*
 * Supplies GalleryViewModel objects to Dagger. create stores a Context provider and a
 * CreationRepository provider, and each get() reads both and builds a new view model from them.
 */
package com.evneren.flash.ui.creation.gallery;

import android.content.Context;

import com.evneren.flash.data.repository.CreationRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class GalleryFactory implements Factory<GalleryViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<CreationRepository> creationRepoProvider;

  private GalleryFactory(Provider<Context> contextProvider,
      Provider<CreationRepository> creationRepoProvider) {
    this.contextProvider = contextProvider;
    this.creationRepoProvider = creationRepoProvider;
  }

  public static GalleryFactory create(Provider<Context> contextProvider,
      Provider<CreationRepository> creationRepoProvider) {
    return new GalleryFactory(contextProvider, creationRepoProvider);
  }

  @Override
  public GalleryViewModel get() {
    // Every call makes a new view model and reads each provider once, in constructor order.
    return new GalleryViewModel(contextProvider.get(), creationRepoProvider.get());
  }
}
