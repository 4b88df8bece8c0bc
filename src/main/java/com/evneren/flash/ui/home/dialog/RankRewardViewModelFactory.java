/*
 * Builds a new RankRewardViewModel on each get(), typed as Object. A TaskRepository and a UserRepo
 * are taken from their providers at that call.
 */
package com.evneren.flash.ui.home.dialog;

import com.evneren.flash.data.repository.TaskRepository;
import com.evneren.flash.data.repository.UserRepo;

public final class RankRewardViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<TaskRepository> taskRepoProvider;
    private final javax.inject.Provider<UserRepo> userRepoProvider;

    public RankRewardViewModelFactory(javax.inject.Provider<TaskRepository> taskRepoProvider, javax.inject.Provider<UserRepo> userRepoProvider) {
        this.taskRepoProvider = taskRepoProvider;
        this.userRepoProvider = userRepoProvider;
    }

    @Override
    public final Object get() {
        // The arguments follow RankRewardViewModel's constructor order: task repository first,
        // then user repository.
        return new RankRewardViewModel(this.taskRepoProvider.get(), this.userRepoProvider.get());
    }
}
