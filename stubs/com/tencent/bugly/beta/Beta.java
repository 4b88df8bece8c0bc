// Stand-in for Tencent Bugly Beta / Tinker (com.tencent.bugly:crashreport_upgrade, tinker-android-lib): no hot-fix, no upgrade is ever offered; the flags and listeners are only kept.
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

public class Beta {
    public static boolean enableHotfix;
    public static boolean canAutoDownloadPatch;
    public static boolean canNotifyUserRestart;
    public static boolean canAutoPatch;
    public static boolean autoInit;
    public static BetaPatchListener betaPatchListener;
    public static UpgradeListener upgradeListener;
    public static UpgradeStateListener upgradeStateListener;
    public static DownloadListener downloadListener;

    public static void installTinker() {
    }

    /** There is never a new version here: a state listener hears "no version". */
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        UpgradeStateListener listener = upgradeStateListener;
        if (listener != null) {
            listener.onUpgradeNoVersion(isManual);
        }
    }

    public static UpgradeInfo getUpgradeInfo() {
        return null;
    }

    public static void showUpgradeDialog(String title, int upgradeType, String newFeature, long publishTime,
                                         int buildNo, int versionCode, String versionName, String apkUrl,
                                         long fileSize, String md5, String imageUrl, int updateType,
                                         DownloadListener listener, Runnable upgradeRunnable,
                                         Runnable cancelRunnable, boolean isManual) {
    }
}
