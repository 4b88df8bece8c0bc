/*
 * Supplies an EditorViewModel from a Context, the creation repository and the creation template
 * repository. All three are pulled from their providers on each get().
 */
package com.evneren.flash.ui.creation.editor;

import android.content.Context;

import com.evneren.flash.data.repository.CreationRepository;
import com.evneren.flash.data.repository.CreationTemplateRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class EditorViewModelFactory implements Factory<EditorViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<CreationRepository> creationRepoProvider;

  /**
   * Named resRepo but yields CreationTemplateRepository, distinct from the CreationRepository
   * above; the two types keep their order from being swapped.
   */
  private final Provider<CreationTemplateRepository> resRepoProvider;

  public EditorViewModelFactory(Provider<Context> contextProvider,
      Provider<CreationRepository> creationRepoProvider,
      Provider<CreationTemplateRepository> resRepoProvider) {
    this.contextProvider = contextProvider;
    this.creationRepoProvider = creationRepoProvider;
    this.resRepoProvider = resRepoProvider;
  }

  @Override
  public EditorViewModel get() {
    // Order must match EditorViewModel's constructor: Context, CreationRepository,
    // CreationTemplateRepository. A new view model is made every call.
    return new EditorViewModel(contextProvider.get(), creationRepoProvider.get(),
        resRepoProvider.get());
  }
}
