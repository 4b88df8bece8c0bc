/*
 * Combines four providers into CommentViewModel instances: create() hands them to the private
 * constructor, which only stores them, and nothing is fetched from them until get() runs.
 */
package com.evneren.flash.ui.read;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.CommentRepo;
import com.evneren.flash.data.repository.EmojiRepository;
import com.evneren.flash.data.repository.UserRepo;

/**
 * get() builds a CommentViewModel and returns it as Object through the raw Factory type.
 */
public final class CommentViewModelFactory implements dagger.internal.Factory {
  /**
   * Kept final, so the providers fixed at create() are the ones every later get() reads.
   */
  private final javax.inject.Provider<CommentRepo> commentRepositoryProvider;
  private final javax.inject.Provider<UserRepo> userRepoProvider;
  private final javax.inject.Provider<EmojiRepository> emojiRepositoryProvider;
  /**
   * UserProfileRepository comes from the data SDK package, unlike the three app repositories.
   */
  private final javax.inject.Provider<UserProfileRepository> currentUserProvider;

  /**
   * Private, so create() is the only way to get an instance.
   */
  private CommentViewModelFactory(
      javax.inject.Provider<CommentRepo> commentRepositoryProvider,
      javax.inject.Provider<UserRepo> userRepoProvider,
      javax.inject.Provider<EmojiRepository> emojiRepositoryProvider,
      javax.inject.Provider<UserProfileRepository> currentUserProvider) {
    // Only stores the providers; none is called here, so a provider is first used in get().
    this.commentRepositoryProvider = commentRepositoryProvider;
    this.userRepoProvider = userRepoProvider;
    this.emojiRepositoryProvider = emojiRepositoryProvider;
    this.currentUserProvider = currentUserProvider;
  }

  /**
   * Passes the four providers straight to the constructor in the same parameter order; each call
   * makes a new factory.
   */
  public static CommentViewModelFactory create(
      javax.inject.Provider<CommentRepo> commentRepositoryProvider,
      javax.inject.Provider<UserRepo> userRepoProvider,
      javax.inject.Provider<EmojiRepository> emojiRepositoryProvider,
      javax.inject.Provider<UserProfileRepository> currentUserProvider) {
    return new CommentViewModelFactory(
        commentRepositoryProvider, userRepoProvider, emojiRepositoryProvider, currentUserProvider);
  }

  @Override
  public final Object get() {
    // commentRepositoryProvider holds the CommentRepo and emojiRepositoryProvider the
    // EmojiRepository. Keep the order of the constructor.
    return new CommentViewModel(
        commentRepositoryProvider.get(),
        userRepoProvider.get(),
        emojiRepositoryProvider.get(),
        currentUserProvider.get());
  }

}
