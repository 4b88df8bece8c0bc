// Stand-in for Tencent Bugly crash reporting (com.tencent.bugly:crashreport_upgrade): nothing is uploaded; caught exceptions are only written to the log.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * initCrashReport installs no handler here, unlike Bugly, which reports uncaught crashes once
 * initialized; UserStrategy only stores the channel and device id.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w(TAG, "postCatchedException", throwable);
    }

    public static void postCatchedException(Throwable throwable, Thread thread) {
        Log.w(TAG, "postCatchedException on " + (thread == null ? null : thread.getName()), throwable);
    }

    public static class UserStrategy {
        private String appChannel;
        private String deviceID;

        public UserStrategy(Context context) {
        }

        public String getAppChannel() {
            return appChannel;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public String getDeviceID() {
            return deviceID;
        }

        public void setDeviceID(String deviceID) {
            this.deviceID = deviceID;
        }
    }
}
