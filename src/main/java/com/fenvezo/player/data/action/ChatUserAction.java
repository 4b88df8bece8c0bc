/*
 * A user chat message tagged chat_user, holding the side it appears on, its text, character
 * references, an optional image with its pixel size, and voice data. Its duration is a fixed 500
 * ms, so neither the text nor the voice length affects it.
 */
package com.fenvezo.player.data.action;

import com.fenvezo.player.data.MovieVoiceData;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 聊天（用户）chat_user
 */
public class ChatUserAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "chat_user";
    private static final long serialVersionUID = 5567359195712592569L;

    @SerializedName(value = "side")
    public String side;
    @SerializedName(value = "text")
    public String text;
    // 角色复制 id
    @SerializedName(value = "char_copy_id")
    public String charCopyId;
    // 角色 id
    @SerializedName(value = "character_id")
    public String characterId;
    /**
     * Read from a single JSON object with url, width and height, not from an array.
     */
    @SerializedName(value = "img")
    public ImgObjList img;
    // 配音信息
    @SerializedName(value = "voice")
    public MovieVoiceData voice;

    public ChatUserAction() {
        super(JSON_ACTION_NAME);
    }

    @Override
    public int calcDuration() {
        return 500;
    }

    /**
     * Serializable so that the enclosing Serializable action can be serialized together with its
     * image.
     */
    public static class ImgObjList implements Serializable {
        private static final long serialVersionUID = -2466747725076109233L;
        public String url;
        public int width;
        public int height;
    }
}
