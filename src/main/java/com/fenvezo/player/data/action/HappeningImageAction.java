/*
 * An image event tagged happening_img holding one image URL, with a fixed 300 ms duration.
 */
package com.fenvezo.player.data.action;

import com.google.gson.annotations.SerializedName;

/**
 * 事件-图片 happening_img
 */
public class HappeningImageAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "happening_img";
    @SerializedName(value = "img")
    public String img;

    public HappeningImageAction() {
        super(JSON_ACTION_NAME);
    }

    @Override
    public int calcDuration() {
        return 300;
    }
}
