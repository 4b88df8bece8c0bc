/*
 * A spoken line attributed to a character, tagged dialogue_c, whose duration grows with the text
 * length and any voice-over.
 */
package com.fenvezo.player.data.action;

import com.fenvezo.player.data.CharacterEntityData;
import com.fenvezo.player.data.MovieVoiceData;
import com.google.gson.annotations.SerializedName;

/**
 * 对话 - 带人物 dialogue_c
 */
public class DialogueCharacterAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "dialogue_c";
    private static final long serialVersionUID = 9025983426623328390L;

    @SerializedName(value = "text")
    public String text;

    @SerializedName(value = "character_id")
    public String characterId;

    @SerializedName(value = "character")
    public CharacterEntityData character;

    @SerializedName(value = "voice")
    public MovieVoiceData voice;

    public DialogueCharacterAction() {
        super(JSON_ACTION_NAME);
    }

    /**
     * Example: 10 characters with a 2-second voice give 10*80 + 2000 + 300 + 100 = 3200 ms. A null
     * text throws here.
     */
    @Override
    public int calcDuration() {
        // 字数*80 毫秒，加配音时长，再加 300 + 100 毫秒
        int duration = text.length() * 80;
        // The voice length is in seconds, as the multiplication by 1000 shows; a missing voice or
        // a non-positive length adds nothing.
        if (voice != null && voice.musicDuration > 0) {
            // 根据音乐时长
            duration += (voice.musicDuration * 1000);
        }

        duration += 300;

        duration += 100;

        return duration;
    }
}
