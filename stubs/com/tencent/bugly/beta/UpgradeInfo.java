// Stand-in for Tencent Bugly Beta (com.tencent.bugly:crashreport_upgrade): the upgrade record; never produced here, Beta.getUpgradeInfo() is always null.
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String title;
    public String newFeature;
    public long publishTime;
    public int upgradeType;
    public int versionCode;
    public String versionName;
    public String apkMd5;
    public String apkUrl;
    public long fileSize;
    public String imageUrl;
    public int updateType;
}
