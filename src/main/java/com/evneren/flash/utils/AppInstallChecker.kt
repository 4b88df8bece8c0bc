/*
 * Reports whether the client app for a sharing target is present on the device, using the
 * application context from AppContext; it does this by looking up one package, by asking the Weibo
 * SDK, or by scanning the installed packages.
 */
package com.evneren.flash.utils

import android.content.Context
import android.content.pm.PackageManager
import com.evneren.lib.core.app.AppContext
import com.sina.weibo.sdk.WbSdk

object AppInstallChecker {

    fun isInstalled(name: String): Boolean {
        val context: Context = AppContext.getApplication()
        // Matching is case-sensitive: only "WeChat" and "weibo" reach their own branches, so "QQ",
        // "wechat" or any other string goes to the package scan.
        when (name) {
            "WeChat" -> {
                val packageName = "com.tencent.mm"
                // getPackageInfo throws NameNotFoundException when the package is absent, and that
                // exception becomes false here.
                return try {
                    val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
                    packageInfo != null
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
            }
            "weibo" -> {
                return WbSdk.isWbInstall(context)
            }
            else -> {
                // Any other name is checked against the installed QQ clients
                val packages = context.packageManager.getInstalledPackages(0)
                // A null package list skips the loop and gives false; the scan returns true as
                // soon as any one of the three listed packages is found.
                packages?.forEach { item ->
                    val packageName = item.packageName
                    if (packageName == "com.tencent.mobileqq" ) {
                        return true
                    }
                    if (packageName == "com.tencent.tim" ){
                        return true
                    }
                    if (packageName == "com.tencent.qqlite"){
                        return true
                    }
                }
                return false
            }
        }
    }

}
