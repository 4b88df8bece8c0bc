/*
 * Declares the dagger.android subcomponent that injects EditorActivity, with an abstract Builder
 * seeded with the activity instance.
 */
package com.evneren.flash.di;

import com.evneren.flash.ui.creation.editor.EditorActivity;
import dagger.android.AndroidInjector;

public abstract class EditorActivityModule {
  public interface EditorActivitySubcomponent extends AndroidInjector<EditorActivity> {
    abstract class Builder extends AndroidInjector.Builder<EditorActivity> {}
  }
}
