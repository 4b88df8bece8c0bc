/*
 * Supplies a LiveRepository, which takes the widest set of inputs in this package. These are three
 * APIs (live, location, user), the current user's profile repository, the token store, download
 * and upload helpers and the app directories. The constructor stores eight providers; each get()
 * reads every one of them and passes the results to a new LiveRepository.
 */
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

public final class LiveRepositoryFactory implements Factory<LiveRepository> {
  private final Provider<LiveApi> liveApiProvider;

  private final Provider<LocationApi> locationApiProvider;

  private final Provider<UserApi> apiServiceProvider;

  /**
   * Yields a UserProfileRepository from the data SDK, the same type VoteRepositoryFactory and
   * UserRelationRepoFactory take as the current user.
   */
  private final Provider<UserProfileRepository> currentUserProvider;

  private final Provider<TokenStore> tokenStorageProvider;

  /**
   * The downloader and uploader providers yield provider objects themselves, so LiveRepository
   * receives DownloaderProvider and UploaderProvider instances, not a finished downloader or
   * uploader.
   */
  private final Provider<DownloaderProvider> downloaderProvider;

  private final Provider<UploaderProvider> uploaderProvider;

  private final Provider<AppDirectories> fileConfigProvider;

  public LiveRepositoryFactory(Provider<LiveApi> liveApiProvider, Provider<LocationApi> locationApiProvider,
      Provider<UserApi> apiServiceProvider, Provider<UserProfileRepository> currentUserProvider,
      Provider<TokenStore> tokenStorageProvider, Provider<DownloaderProvider> downloaderProvider,
      Provider<UploaderProvider> uploaderProvider, Provider<AppDirectories> fileConfigProvider) {
    this.liveApiProvider = liveApiProvider;
    this.locationApiProvider = locationApiProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.currentUserProvider = currentUserProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.downloaderProvider = downloaderProvider;
    this.uploaderProvider = uploaderProvider;
    this.fileConfigProvider = fileConfigProvider;
  }

  @Override
  public LiveRepository get() {
    // Eight arguments in a fixed order; swapping two of the three API providers would not compile,
    // since each has its own type.
    return new LiveRepository(liveApiProvider.get(), locationApiProvider.get(), apiServiceProvider.get(), currentUserProvider.get(), tokenStorageProvider.get(), downloaderProvider.get(), uploaderProvider.get(), fileConfigProvider.get());
  }
}
