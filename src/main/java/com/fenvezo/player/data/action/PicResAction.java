/*
 * A foreground layer tagged pic_res built from MovieFlashEntity items, with a fixed 500 ms
 * duration whatever the number of entities.
 */
package com.fenvezo.player.data.action;

import com.fenvezo.player.data.MovieFlashEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 前景 pic_res
 */
public class PicResAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "pic_res";

    @SerializedName(value = "entities")
    public List<MovieFlashEntity> entities;

    public PicResAction() {
        super(JSON_ACTION_NAME);
    }

    @Override
    public int calcDuration() {
        return 500;
    }
}
