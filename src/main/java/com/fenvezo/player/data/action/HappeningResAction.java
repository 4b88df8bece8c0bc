/*
 * An event tagged happening_res, assembled from a list of MovieFlashEntity items; its duration is
 * a fixed 300 ms however many entities it holds.
 */
package com.fenvezo.player.data.action;

import com.fenvezo.player.data.MovieFlashEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 事件-组装 happening_res
 */
public class HappeningResAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "happening_res";

    @SerializedName(value = "entities")
    public List<MovieFlashEntity> entities;

    public HappeningResAction() {
        super(JSON_ACTION_NAME);
    }

    @Override
    public int calcDuration() {
        return 300;
    }
}
