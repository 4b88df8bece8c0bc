/*
 * Builds a new RewardDialogViewModel on each get(), typed as Object. Its four dependencies, one of
 * them a Context, are taken from their providers only when get() runs.
 */
package com.evneren.flash.ui.home.dialog;

import android.content.Context;

import com.cyvario.data_sdk.api.UserProfileRepository;
import com.evneren.flash.data.repository.TaskRepository;
import com.evneren.flash.data.repository.UserRepo;

public final class RewardDialogViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<TaskRepository> taskRepoProvider;
    private final javax.inject.Provider<UserRepo> userRepoProvider;
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<UserProfileRepository> currentUserProvider;

    /**
     * The providers are stored as given and none is read here, so no dependency has to be ready
     * when the factory is made.
     */
    public RewardDialogViewModelFactory(
            javax.inject.Provider<TaskRepository> taskRepoProvider, javax.inject.Provider<UserRepo> userRepoProvider,
            javax.inject.Provider<Context> contextProvider, javax.inject.Provider<UserProfileRepository> currentUserProvider) {
        this.taskRepoProvider = taskRepoProvider;
        this.userRepoProvider = userRepoProvider;
        this.contextProvider = contextProvider;
        this.currentUserProvider = currentUserProvider;
    }

    @Override
    public final Object get() {
        // The arguments go in the view model's constructor order: task repository, user repo,
        // context, then current user profile.
        return new RewardDialogViewModel(this.taskRepoProvider.get(), this.userRepoProvider.get(), this.contextProvider.get(), this.currentUserProvider.get());
    }
}
