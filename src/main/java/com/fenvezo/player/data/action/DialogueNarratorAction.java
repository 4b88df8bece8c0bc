/*
 * A narrator line with no speaker, tagged dialogue_n, which also serves as the base class for the
 * subtitle action.
 */
package com.fenvezo.player.data.action;

import com.fenvezo.player.data.MovieVoiceData;
import com.google.gson.annotations.SerializedName;

/**
 * 对话 - (旁白)无人 dialogue_n
 */
public class DialogueNarratorAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "dialogue_n";
    private static final long serialVersionUID = -6156059118195323556L;

    @SerializedName(value = "text")
    public String text;

    @SerializedName(value = "voice")
    public MovieVoiceData voice;

    public DialogueNarratorAction() {
        super(JSON_ACTION_NAME);
    }

    /**
     * Lets SubtitlesDialogueNAction pass its own tag, so parseType sees dialogue_p rather than
     * dialogue_n.
     */
    DialogueNarratorAction(String type) {
        super(type);
    }

    @Override
    public int calcDuration() {
        // Example: 5 characters and no voice give 400 + 300 + 100 = 800 ms; a null text throws.
        int duration = text.length() * 80;
        if (voice != null) {
            // 根据音乐时长
            duration += (voice.musicDuration * 1000);
        }

        duration += 300;

        duration += 100;

        return duration;
    }
}
