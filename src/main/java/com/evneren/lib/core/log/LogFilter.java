package com.evneren.lib.core.log;

import cn.almenex.common.utils.Logger;

/**
 * A tagged debug log that can be switched off: messages are written (as debug, through the app's
 * Logger) only while level is at or below android.util.Log.DEBUG (3). BiManager.setDebug sets 0
 * (on) or 5 (off).
 */
public class LogFilter {
    public int level = 5;

    private final String tag;

    public LogFilter(String tag) {
        this.tag = tag;
    }

    public void log(String message) {
        if (level <= android.util.Log.DEBUG) {
            Logger.debug(tag, message);
        }
    }

    public void log(String message, Throwable t) {
        if (level <= android.util.Log.DEBUG) {
            Logger.debugWithThrowable(tag, message, t);
        }
    }
}
