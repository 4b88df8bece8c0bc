package com.evneren.flash.ui.read.shareimage;

import com.evneren.flash.data.repository.FeedRepository;
import com.evneren.flash.data.repository.ImageShareRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ShareImageViewModelFactory implements Factory {
  private final Provider<FeedRepository> repository;

  private final Provider<ImageShareRepository> settings;

  public ShareImageViewModelFactory(Provider<FeedRepository> repository,
      Provider<ImageShareRepository> settings) {
    this.repository = repository;
    this.settings = settings;
  }

  @Override
  public final Object get() {
    // Both providers are queried on every call, so each presenter gets whatever their scopes
    // yield.
    return new ShareImageViewModel(repository.get(), settings.get());
  }
}
