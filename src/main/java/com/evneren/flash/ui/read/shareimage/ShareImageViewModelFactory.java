/*
 * Supplies a ShareImageViewModel from a feed repository provider and an image share repository
 * provider; both are queried only inside get(), and the result comes back as Object through the
 * raw Factory type, so callers cast it.
 */
package com.evneren.flash.ui.read.shareimage;

import com.evneren.flash.data.repository.FeedRepository;
import com.evneren.flash.data.repository.ImageShareRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ShareImageViewModelFactory implements Factory {
  private final Provider<FeedRepository> feedRepoProvider;

  private final Provider<ImageShareRepository> imageDownloadRepoProvider;

  /**
   * Public constructor with no create(); it only stores the two providers and queries neither.
   */
  public ShareImageViewModelFactory(Provider<FeedRepository> feedRepoProvider,
      Provider<ImageShareRepository> imageDownloadRepoProvider) {
    this.feedRepoProvider = feedRepoProvider;
    this.imageDownloadRepoProvider = imageDownloadRepoProvider;
  }

  @Override
  public final Object get() {
    // Both providers are queried on every call, so each presenter gets whatever their scopes
    // yield.
    return new ShareImageViewModel(feedRepoProvider.get(), imageDownloadRepoProvider.get());
  }
}
