package com.evneren.flash.ui.read;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.CommentRepo;
import com.evneren.flash.data.repository.EmojiRepository;
import com.evneren.flash.data.repository.UserRepo;

/**
 * get() builds a CommentViewModel and returns it as Object through the raw Factory type.
 */
public final class CommentViewModelFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<CommentRepo> readingRepoProvider;
  private final javax.inject.Provider<UserRepo> userRepoProvider;
  private final javax.inject.Provider<EmojiRepository> chapterRepoProvider;
  private final javax.inject.Provider<UserProfileRepository> currentUserProvider;

  /**
   * Private, so create() is the only way to get an instance.
   */
  private CommentViewModelFactory(
      javax.inject.Provider<CommentRepo> readingRepoProvider,
      javax.inject.Provider<UserRepo> userRepoProvider,
      javax.inject.Provider<EmojiRepository> chapterRepoProvider,
      javax.inject.Provider<UserProfileRepository> currentUserProvider) {
    this.readingRepoProvider = readingRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.chapterRepoProvider = chapterRepoProvider;
    this.currentUserProvider = currentUserProvider;
  }

  public static CommentViewModelFactory create(
      javax.inject.Provider<CommentRepo> readingRepoProvider,
      javax.inject.Provider<UserRepo> userRepoProvider,
      javax.inject.Provider<EmojiRepository> chapterRepoProvider,
      javax.inject.Provider<UserProfileRepository> currentUserProvider) {
    return new CommentViewModelFactory(
        readingRepoProvider, userRepoProvider, chapterRepoProvider, currentUserProvider);
  }

  @Override
  public final Object get() {
    // Match arguments by type, not by name: readingRepoProvider holds the CommentRepo and
    // chapterRepoProvider the EmojiRepository. Keep the order of the constructor.
    return new CommentViewModel(
        readingRepoProvider.get(),
        userRepoProvider.get(),
        chapterRepoProvider.get(),
        currentUserProvider.get());
  }

}
