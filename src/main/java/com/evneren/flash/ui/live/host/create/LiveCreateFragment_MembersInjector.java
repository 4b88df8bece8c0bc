/*
 * Injects a LiveCreateFragment by holding two providers and, on each injectMembers call, writing
 * one value from each into the fragment's childFragmentInjector and viewModelProviderFactory
 * fields.
 */
package com.evneren.flash.ui.live.host.create;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

public final class LiveCreateFragment_MembersInjector implements MembersInjector<LiveCreateFragment> {
  private final javax.inject.Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final javax.inject.Provider<ViewModelProvider.Factory> viewModelProviderFactoryProvider;

  public LiveCreateFragment_MembersInjector(
      javax.inject.Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      javax.inject.Provider<ViewModelProvider.Factory> viewModelProviderFactoryProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.viewModelProviderFactoryProvider = viewModelProviderFactoryProvider;
  }

  /**
   * Only wraps the two providers, and no value is requested from them until injectMembers runs.
   */
  public static MembersInjector<LiveCreateFragment> create(
      javax.inject.Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      javax.inject.Provider<ViewModelProvider.Factory> viewModelProviderFactoryProvider) {
    return new LiveCreateFragment_MembersInjector(childFragmentInjectorProvider, viewModelProviderFactoryProvider);
  }

  @Override
  public final void injectMembers(LiveCreateFragment instance) {
    // Java evaluates the right side before checking the target, so with a null fragment
    // childFragmentInjectorProvider is still asked, then NullPointerException is thrown and
    // viewModelProviderFactoryProvider is never asked.
    instance.childFragmentInjector = childFragmentInjectorProvider.get();
    instance.viewModelProviderFactory = viewModelProviderFactoryProvider.get();
  }
}
