// Stand-in for Getui push SDK (com.igexin.sdk): the debug log sink given to PushManager.setDebugLogger.
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String message);
}
