package com.evneren.flash.ui.read.v3;

import android.content.Context;
import android.content.SharedPreferences;

import com.evneren.flash.config.AppDirectories;
import com.evneren.flash.data.repository.AbTestRepository;
import com.evneren.flash.data.repository.CreationRepository;
import com.evneren.flash.data.repository.FeedRepository;
import com.evneren.flash.data.repository.ImageShareRepository;
import com.evneren.flash.data.repository.RecommendRepo;
import com.evneren.flash.data.repository.TaskRepository;
import com.evneren.flash.data.repository.UserRepo;
import com.evneren.flash.data.repository.UserSpaceRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates a ReadRecViewModel from eleven providers. Each field's Provider type, not its name,
 * fixes what it supplies.
 */
public final class ReadRecViewModelFactory implements Factory {
  private final Provider<RecommendRepo> contentRepository;

  private final Provider<UserSpaceRepository> bookRepository;

  private final Provider<UserRepo> userRepository;

  private final Provider<SharedPreferences> preferences;

  private final Provider<ImageShareRepository> settings;

  private final Provider<CreationRepository> cache;

  private final Provider<TaskRepository> readerConfig;

  private final Provider<Context> context;

  private final Provider<AppDirectories> appConfig;

  private final Provider<FeedRepository> repository;

  private final Provider<AbTestRepository> database;

  /**
   * Only stores the providers. Nothing is resolved until get() is called.
   */
  public ReadRecViewModelFactory(Provider<RecommendRepo> contentRepository,
      Provider<UserSpaceRepository> bookRepository, Provider<UserRepo> userRepository,
      Provider<SharedPreferences> preferences, Provider<ImageShareRepository> settings,
      Provider<CreationRepository> cache, Provider<TaskRepository> readerConfig,
      Provider<Context> context, Provider<AppDirectories> appConfig,
      Provider<FeedRepository> repository, Provider<AbTestRepository> database) {
    this.contentRepository = contentRepository;
    this.bookRepository = bookRepository;
    this.userRepository = userRepository;
    this.preferences = preferences;
    this.settings = settings;
    this.cache = cache;
    this.readerConfig = readerConfig;
    this.context = context;
    this.appConfig = appConfig;
    this.repository = repository;
    this.database = database;
  }

  @Override
  public final Object get() {
    // All eleven providers are queried on every call, in this argument order, which must follow
    // the ReadRecViewModel constructor. The result is typed Object, so callers cast it.
    return new ReadRecViewModel(contentRepository.get(), bookRepository.get(), userRepository.get(), preferences.get(), settings.get(), cache.get(), readerConfig.get(), context.get(), appConfig.get(), repository.get(), database.get());
  }
}
