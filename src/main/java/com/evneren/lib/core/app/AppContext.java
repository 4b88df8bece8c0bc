/*
 * Holds the process Application in a static field, either set by init or found by reflection on
 * framework classes through jOOR, and caches whether that application was built debuggable. Other
 * library classes call getApplication to reach system services and package data, so they work
 * before init only if the reflective lookup succeeds.
 */
package com.evneren.lib.core.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import org.joor.Reflect;
import org.joor.ReflectException;

public class AppContext {

    @SuppressLint("StaticFieldLeak")
    private static Application application;

    /**
     * 判断当前应用的模式为 Debuggable / Releasable
     */
    private static Boolean debuggable;

    private AppContext() {
        /*private constructor*/
    }

    /**
     * A null argument keeps the current application, but the debuggable cache is always cleared so
     * the next isDebuggable call re-reads the flags.
     */
    public static void init(Application application) {
        if (application != null) {
            AppContext.application = application;
        }

        AppContext.debuggable = null;

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static Application getApplication() {

        // Double-checked under the class lock: tries AppGlobals.getInitialApplication, then
        // ActivityThread.currentApplication, swallowing reflection failures; it may store and
        // return null, in which case later calls try again.
        if (application == null) {
            synchronized (AppContext.class) {
                if (application == null) {
                    Application app = null;
                    try {
                        app = (Application) Reflect.on("android.app.AppGlobals")
                                .call("getInitialApplication").get();
                    } catch (ReflectException ignored) {
                    }
                    if (app == null) {
                        try {
                            app = (Application) Reflect.on("android.app.ActivityThread")
                                    .call("currentApplication").get();
                        } catch (ReflectException ignored) {
                        }
                    }

                    application = app;
                }
            }
        }

        return application;
    }


    public static boolean isDebuggable() {

        // Only a successful lookup is cached; a missing application or a thrown exception returns
        // false without caching, so a later call looks again.
        Boolean debuggable = AppContext.debuggable;
        if (debuggable != null) {
            return debuggable;
        }

        final Application application = getApplication();
        if (application == null) {
            return false;
        }

        try {
            ApplicationInfo appInfo = getApplication().getApplicationInfo();
            debuggable = (appInfo != null
                    && (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            AppContext.debuggable = debuggable;
            return debuggable;
        } catch (Exception ignore) {
            return false;
        }
    }
}
