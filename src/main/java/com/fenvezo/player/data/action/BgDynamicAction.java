/*
 * Data for an animated background tagged bg_dynamic, pairing a still image with a list of
 * MovieFlashEntity items and a transition effect.
 */
package com.fenvezo.player.data.action;

import com.fenvezo.player.data.MovieFlashEntity;
import com.fenvezo.player.data.enums.PassEffectType;
import com.fenvezo.player.util.UniqueIds;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 背景-动效 bg_dynamic
 */
public class BgDynamicAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "bg_dynamic";
    @SerializedName(value = "img")
    public String img;
    @SerializedName(value = "entities")
    public List<MovieFlashEntity> entities;
    @SerializedName(value = "pass_effect")
    public PassEffectType passEffect;

    /**
     * Sets only the id, name, image, thumbnail and the NONE effect; the entities list is left null
     * until deserialization or a caller fills it.
     */
    public BgDynamicAction(String name, String imgUrl) {
        super(JSON_ACTION_NAME);

        this.actionId = UniqueIds.generateId();
        this.name = name;
        this.thumb = imgUrl;
        this.img = imgUrl;
        this.passEffect = PassEffectType.NONE;
    }

    @Override
    public int calcDuration() {
        // Fixed 500 ms; the number of entities does not change it.
        return 500;
    }
}
