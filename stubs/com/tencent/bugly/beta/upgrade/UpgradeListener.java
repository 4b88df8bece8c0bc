// Stand-in for Tencent Bugly Beta (com.tencent.bugly:crashreport_upgrade): the upgrade listener; never called, no upgrade is offered.
package com.tencent.bugly.beta.upgrade;

import com.tencent.bugly.beta.UpgradeInfo;

public interface UpgradeListener {
    void onUpgrade(int ret, UpgradeInfo upgradeInfo, boolean isManual, boolean isSilence);
}
