/*
 * A subtitle line tagged dialogue_p with text and a colour; it reuses the narrator's text and
 * voice fields but has its own timing.
 */
package com.fenvezo.player.data.action;

import com.fenvezo.player.util.UniqueIds;
import com.google.gson.annotations.SerializedName;

/**
 * 对话有一个文本字段，和一个颜色字段 dialogue_p
 */
public class SubtitlesDialogueNAction extends DialogueNarratorAction {

    public static final String JSON_ACTION_NAME = "dialogue_p";
    private static final long serialVersionUID = 2572652073667472333L;

    @SerializedName(value = "color")
    public String color;

    /**
     * Passes its own tag to the package-private constructor, so the action parses as Subtitle
     * rather than Dialogue.
     */
    public SubtitlesDialogueNAction(String msg, String color) {
        super(JSON_ACTION_NAME);

        this.actionId = UniqueIds.generateId();
        this.name = "";
        this.thumb = "";
        this.text = msg;
        this.color = color;
    }

    @Override
    public int calcDuration() {
        // 字幕：字数*80 毫秒，再加 500 毫秒
        int duration = text.length() * 80 + 500;

        return duration;
    }
}
