/*
 * Declares an AndroidInjector type and a builder, both typed on UserSpaceWorksFragment rather than
 * on an activity.
 */
package com.evneren.flash.ui.userspace;

import dagger.android.AndroidInjector;

public abstract class UserSpaceActivityModule {
        public interface UserSpaceActivitySubcomponent extends AndroidInjector<UserSpaceWorksFragment> {
            abstract class UserSpaceActivitySubcomponentBuilder extends AndroidInjector.Builder<UserSpaceWorksFragment> {
            }
        }
}
