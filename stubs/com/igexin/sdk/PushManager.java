// Stand-in for Getui push SDK (com.igexin.sdk, Getui 2.13-2.14): keeps local state only (initialised, turned on/off, alias); never connects and never receives messages, so no client id is ever assigned.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private boolean initialized;
    private boolean pushTurnedOn;
    private String alias;
    private IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> userServiceClass) {
        initialized = true;
        pushTurnedOn = true;
        log("initialize " + userServiceClass);
    }

    public synchronized void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        log("registerPushIntentService " + intentServiceClass);
    }

    /** No client id is assigned without the Getui service. */
    public String getClientid(Context context) {
        return null;
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return initialized && pushTurnedOn;
    }

    public synchronized void turnOnPush(Context context) {
        pushTurnedOn = true;
    }

    public synchronized void turnOffPush(Context context) {
        pushTurnedOn = false;
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        if (!initialized || alias == null || alias.isEmpty()) {
            return false;
        }
        this.alias = alias;
        return true;
    }

    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (!initialized || alias == null || !alias.equals(this.alias)) {
            return false;
        }
        this.alias = null;
        return true;
    }

    /** There is no server to send feedback to. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }

    public synchronized void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }

    private void log(String message) {
        IUserLoggerInterface current = logger;
        if (current != null) {
            current.log(message);
        }
    }
}
