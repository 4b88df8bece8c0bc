/*
 * Declares the dagger.android subcomponent that injects ShareImageActivity, with an abstract
 * Builder seeded with the activity instance being injected.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.read.shareimage.ShareImageActivity;
import dagger.android.AndroidInjector;

public abstract class ShareImageActivityModule {
  public interface ShareImageActivitySubcomponent extends AndroidInjector<ShareImageActivity> {
    abstract class Builder extends AndroidInjector.Builder<ShareImageActivity> {}
  }
}
