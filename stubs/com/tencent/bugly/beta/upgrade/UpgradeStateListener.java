// Stand-in for Tencent Bugly Beta (com.tencent.bugly:crashreport_upgrade): upgrade state callbacks; here only onUpgradeNoVersion is ever called.
package com.tencent.bugly.beta.upgrade;

public interface UpgradeStateListener {
    void onUpgradeFailed(boolean isManual);

    void onUpgradeSuccess(boolean isManual);

    void onUpgradeNoVersion(boolean isManual);

    void onUpgrading(boolean isManual);

    void onDownloadCompleted(boolean isManual);
}
