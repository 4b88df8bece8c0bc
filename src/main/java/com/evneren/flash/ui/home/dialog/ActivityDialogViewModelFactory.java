/*
 * Builds a new ActivityDialogViewModel on each get(), typed as Object. It asks the TaskRepository
 * provider at that call, not when the factory is made.
 */
package com.evneren.flash.ui.home.dialog;

import com.evneren.flash.data.repository.TaskRepository;

public final class ActivityDialogViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<TaskRepository> taskRepositoryProvider;

    public ActivityDialogViewModelFactory(javax.inject.Provider<TaskRepository> taskRepositoryProvider) {
        this.taskRepositoryProvider = taskRepositoryProvider;
    }

    @Override
    public final Object get() {
        return new ActivityDialogViewModel(this.taskRepositoryProvider.get());
    }
}
