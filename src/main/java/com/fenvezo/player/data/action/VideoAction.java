/*
 * A video clip tagged video whose duration comes from its MovieVideoData resource.
 */
package com.fenvezo.player.data.action;

import com.fenvezo.player.data.MovieVideoData;
import com.google.gson.annotations.SerializedName;

public class VideoAction extends BaseAction {
    public static final String JSON_ACTION_NAME = "video";
    private static final long serialVersionUID = 6946561643374133070L;

    @SerializedName(value = "res")
    public MovieVideoData res;

    public VideoAction() {
        super(JSON_ACTION_NAME);
    }

    @Override
    public int calcDuration() {
        // res.duration is read as seconds and converted to milliseconds, so 4 gives 4000; a null
        // res throws.
        return res.duration * 1000;
    }
}
