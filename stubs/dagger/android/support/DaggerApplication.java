// Stand-in for dagger-android-support 2.23.2's DaggerApplication (its AAR is built on the pre-AndroidX support library).
package dagger.android.support;

/** An application whose injector is built by {@link #applicationInjector()}; support fragments are injected by their activity. */
public abstract class DaggerApplication extends dagger.android.DaggerApplication {
}
