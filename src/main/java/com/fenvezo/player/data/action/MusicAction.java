/*
 * Music tagged music, taken from a MovieMusicData resource; calcDuration returns 0, so the action
 * adds no time of its own however long the track is.
 */
package com.fenvezo.player.data.action;

import com.fenvezo.player.data.MovieMusicData;
import com.google.gson.annotations.SerializedName;

/**
 * 音乐 music
 */
public class MusicAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "music";
    private static final long serialVersionUID = -1576570901255645435L;

    @SerializedName(value = "res")
    public MovieMusicData res;

    public MusicAction() {
        super(JSON_ACTION_NAME);
    }

    @Override
    public int calcDuration() {
        return 0;
    }
}
