/*
 * Data for a static image background tagged bg_img with a transition effect.
 */
package com.fenvezo.player.data.action;

import com.fenvezo.player.data.enums.PassEffectType;
import com.fenvezo.player.util.UniqueIds;
import com.google.gson.annotations.SerializedName;

/**
 * 背景-图片 bg_img
 */
public class BgImageAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "bg_img";
    @SerializedName(value = "img")
    public String img;
    @SerializedName(value = "pass_effect")
    public PassEffectType passEffect;

    /**
     * Sets a new id, uses the URL as both thumbnail and image, and starts at PassEffectType.NONE,
     * which ActionType.setPassEffectType can later replace.
     */
    public BgImageAction(String name, String imgUrl) {
        super(JSON_ACTION_NAME);

        this.actionId = UniqueIds.generateId();
        this.name = name;
        this.thumb = imgUrl;
        this.img = imgUrl;
        this.passEffect = PassEffectType.NONE;
    }

    @Override
    public int calcDuration() {
        return 500;
    }
}
