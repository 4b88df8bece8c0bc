package com.evneren.flash.data.repository;

import com.cyvario.data_sdk.network.TokenStore;
import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.config.AppDirectories;
import com.evneren.flash.data.api.LiveApi;
import com.evneren.flash.data.api.LocationApi;
import com.evneren.flash.data.api.UserApi;
import com.evneren.flash.data.upload.DownloaderProvider;
import com.evneren.flash.data.upload.UploaderProvider;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds LiveRepository, the widest graph here. It takes three APIs, profile and token sources,
 * download and upload providers, and directory config.
 */
public final class LiveRepositoryFactory implements Factory<LiveRepository> {
  private final Provider<LiveApi> liveApiProvider;

  private final Provider<LocationApi> locationApiProvider;

  private final Provider<UserApi> dataSourceProvider;

  private final Provider<UserProfileRepository> sdkProvider;

  private final Provider<TokenStore> sdkStoreProvider;

  private final Provider<DownloaderProvider> downloaderProvider;

  private final Provider<UploaderProvider> uploaderProvider;

  private final Provider<AppDirectories> configProvider;

  /**
   * UserProfileRepository and TokenStore arrive as separate providers, so keep each in its own
   * slot when editing this list.
   */
  public LiveRepositoryFactory(Provider<LiveApi> liveApiProvider, Provider<LocationApi> locationApiProvider,
      Provider<UserApi> dataSourceProvider, Provider<UserProfileRepository> sdkProvider,
      Provider<TokenStore> sdkStoreProvider, Provider<DownloaderProvider> downloaderProvider,
      Provider<UploaderProvider> uploaderProvider, Provider<AppDirectories> configProvider) {
    this.liveApiProvider = liveApiProvider;
    this.locationApiProvider = locationApiProvider;
    this.dataSourceProvider = dataSourceProvider;
    this.sdkProvider = sdkProvider;
    this.sdkStoreProvider = sdkStoreProvider;
    this.downloaderProvider = downloaderProvider;
    this.uploaderProvider = uploaderProvider;
    this.configProvider = configProvider;
  }

  @Override
  public LiveRepository get() {
    // All eight providers resolve on each call, left to right. If any one throws, construction
    // stops before the repository exists.
    return new LiveRepository(liveApiProvider.get(), locationApiProvider.get(), dataSourceProvider.get(), sdkProvider.get(), sdkStoreProvider.get(), downloaderProvider.get(), uploaderProvider.get(), configProvider.get());
  }
}
