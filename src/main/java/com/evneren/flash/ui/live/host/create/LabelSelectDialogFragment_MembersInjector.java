/*
 * Fills the two injectable fields of a LabelSelectDialogFragment. The constructor, or create,
 * keeps one provider per field, and each injectMembers call asks both providers and writes their
 * results into the fragment.
 */
package com.evneren.flash.ui.live.host.create;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

public final class LabelSelectDialogFragment_MembersInjector implements MembersInjector<LabelSelectDialogFragment> {
  private final javax.inject.Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final javax.inject.Provider<ViewModelProvider.Factory> viewModelProviderFactoryProvider;

  public LabelSelectDialogFragment_MembersInjector(
      javax.inject.Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      javax.inject.Provider<ViewModelProvider.Factory> viewModelProviderFactoryProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.viewModelProviderFactoryProvider = viewModelProviderFactoryProvider;
  }

  public static MembersInjector<LabelSelectDialogFragment> create(
      javax.inject.Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      javax.inject.Provider<ViewModelProvider.Factory> viewModelProviderFactoryProvider) {
    return new LabelSelectDialogFragment_MembersInjector(childFragmentInjectorProvider, viewModelProviderFactoryProvider);
  }

  @Override
  public final void injectMembers(LabelSelectDialogFragment instance) {
    // With a null fragment, this provider is still asked before the assignment throws
    // NullPointerException, and the second provider is never reached.
    instance.childFragmentInjector = childFragmentInjectorProvider.get();
    // The providers are asked again on every call, so injecting twice writes whatever they return
    // at that moment.
    instance.viewModelProviderFactory = viewModelProviderFactoryProvider.get();
  }
}
