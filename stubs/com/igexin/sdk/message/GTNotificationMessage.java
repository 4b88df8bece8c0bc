// Stand-in for Getui push SDK (com.igexin.sdk.message): a notification message; the stand-in never delivers one.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private String taskId;
    private String title;
    private String content;

    public String getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
