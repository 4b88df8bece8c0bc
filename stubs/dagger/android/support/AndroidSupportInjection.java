// Stand-in for dagger-android-support 2.23.2 (whose AAR is built on the pre-AndroidX support Fragment): the same API on AndroidX.
package dagger.android.support;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import dagger.android.AndroidInjector;

/** AndroidX shim: finds the nearest HasSupportFragmentInjector (parent fragments, activity, application). */
public final class AndroidSupportInjection {
    private AndroidSupportInjection() {}

    public static void inject(Fragment fragment) {
        if (fragment == null) throw new NullPointerException("fragment");
        HasSupportFragmentInjector holder = find(fragment);
        AndroidInjector<Fragment> injector = holder.supportFragmentInjector();
        if (injector == null) throw new NullPointerException(holder.getClass() + ".supportFragmentInjector() returned null");
        // Unlike dagger-android, which writes a debug log line naming the fragment and the
        // injector's holder when debug logging is on, nothing is logged here.
        injector.inject(fragment);
    }

    private static HasSupportFragmentInjector find(Fragment fragment) {
        Fragment parent = fragment;
        while ((parent = parent.getParentFragment()) != null) {
            if (parent instanceof HasSupportFragmentInjector) return (HasSupportFragmentInjector) parent;
        }
        Activity activity = fragment.getActivity();
        if (activity instanceof HasSupportFragmentInjector) return (HasSupportFragmentInjector) activity;
        if (activity != null && activity.getApplication() instanceof HasSupportFragmentInjector) {
            return (HasSupportFragmentInjector) activity.getApplication();
        }
        throw new IllegalArgumentException("No injector was found for " + fragment.getClass().getCanonicalName());
    }
}
