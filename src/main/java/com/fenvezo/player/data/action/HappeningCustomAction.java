/*
 * A custom event tagged happening_custom, holding a block animation JSON URL and an image; its
 * duration is a fixed 300 ms, shorter than the 500 ms most other visual actions use.
 */
package com.fenvezo.player.data.action;

import com.google.gson.annotations.SerializedName;

/**
 * 事件-自定义 happening_custom
 */
public class HappeningCustomAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "happening_custom";
    private static final long serialVersionUID = 5715756264720205836L;

    @SerializedName(value = "block")
    public String blockJsonUrl;
    @SerializedName(value = "img")
    public String img;

    public HappeningCustomAction() {
        super(JSON_ACTION_NAME);
    }

    @Override
    public int calcDuration() {
        return 300;
    }
}
