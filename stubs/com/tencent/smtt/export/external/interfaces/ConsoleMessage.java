// Stand-in for Tencent X5 / TBS WebView (com.tencent.tbs:tbssdk): a JS console message, read from the system ConsoleMessage.
package com.tencent.smtt.export.external.interfaces;

public class ConsoleMessage {
    public enum MessageLevel {
        TIP, LOG, WARNING, ERROR, DEBUG
    }

    private final android.webkit.ConsoleMessage message;

    public ConsoleMessage(android.webkit.ConsoleMessage message) {
        this.message = message;
    }

    public MessageLevel messageLevel() {
        android.webkit.ConsoleMessage.MessageLevel level = message.messageLevel();
        return level == null ? null : MessageLevel.valueOf(level.name());
    }

    public String message() {
        return message.message();
    }
}
