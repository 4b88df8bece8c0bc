/*
 * Reads the app's package name, APK path, label and version from the PackageManager once, in a
 * static initializer that runs on first use of the class, and serves them through getters.
 */
package com.evneren.lib.core.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.almenex.common.utils.Logger;

public final class AppInfo {

    private static String appName;
    private static String packageName;
    private static String apkPath;
    private static String versionName;
    private static int versionCode;

    static {
        // AppContext must already yield an Application here, since the initializer dereferences it
        // without a null check.
        Context context = AppContext.getApplication();
        PackageManager packageManager = AppContext.getApplication().getPackageManager();
        ApplicationInfo ai = context.getApplicationInfo();
        appName = ai.name;
        packageName = ai.packageName;
        apkPath = ai.sourceDir;
        appName = ai.loadLabel(packageManager).toString();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (Exception ignore) {
            Logger.error(ignore);
        }
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static int getVersionCode() {
        return versionCode;
    }
}
