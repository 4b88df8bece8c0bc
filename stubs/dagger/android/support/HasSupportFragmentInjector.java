// Stand-in for dagger-android-support 2.23.2 (whose AAR is built on the pre-AndroidX support Fragment): the same API on AndroidX.
package dagger.android.support;

import androidx.fragment.app.Fragment;
import dagger.android.AndroidInjector;

/** AndroidX version of the dagger-android-support (<= 2.23.2) interface; the published AAR uses android.support.v4. */
public interface HasSupportFragmentInjector {
    AndroidInjector<Fragment> supportFragmentInjector();
}
