package com.evneren.flash.ui.creation.editor;

import android.content.Context;

import com.evneren.flash.data.repository.CreationRepository;
import com.evneren.flash.data.repository.CreationTemplateRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new EditorViewModel; Context, CreationRepository and
 * CreationTemplateRepository must stay in that constructor order. The constructor is public and
 * there is no create().
 */
public final class EditorViewModelFactory implements Factory<EditorViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<CreationRepository> dataSourceProvider;

  private final Provider<CreationTemplateRepository> configProvider;

  public EditorViewModelFactory(Provider<Context> contextProvider,
      Provider<CreationRepository> dataSourceProvider,
      Provider<CreationTemplateRepository> configProvider) {
    this.contextProvider = contextProvider;
    this.dataSourceProvider = dataSourceProvider;
    this.configProvider = configProvider;
  }

  @Override
  public EditorViewModel get() {
    return new EditorViewModel(contextProvider.get(), dataSourceProvider.get(),
        configProvider.get());
  }
}
