/*
 * A sound effect tagged sound that uses MovieMusicData just as MusicAction does; it also returns 0
 * ms, so ActionType tells the two apart only by their tags.
 */
package com.fenvezo.player.data.action;

import com.fenvezo.player.data.MovieMusicData;
import com.google.gson.annotations.SerializedName;

/**
 * 音效 sound
 */
public class SoundAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "sound";
    private static final long serialVersionUID = -2784380392980850443L;

    @SerializedName(value = "res")
    public MovieMusicData res;

    public SoundAction() {
        super(JSON_ACTION_NAME);
    }

    @Override
    public int calcDuration() {
        return 0;
    }
}
