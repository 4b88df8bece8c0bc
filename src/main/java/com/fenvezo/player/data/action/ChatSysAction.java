/*
 * A system chat message tagged chat_sys that holds only text, with a fixed 500 ms duration that
 * does not depend on the text length.
 */
package com.fenvezo.player.data.action;

import com.google.gson.annotations.SerializedName;

/**
 * 聊天（系统）chat_sys
 */
public class ChatSysAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "chat_sys";
    private static final long serialVersionUID = -3316301181515732188L;

    @SerializedName(value = "text")
    public String text;

    public ChatSysAction() {
        super(JSON_ACTION_NAME);
    }

    @Override
    public int calcDuration() {
        return 500;
    }
}
