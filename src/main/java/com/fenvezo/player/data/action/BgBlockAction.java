/*
 * Data for a background that plays a block animation described by a JSON resource, tagged
 * bg_block, with an image and a transition effect that Gson fills from the SerializedName keys.
 */
package com.fenvezo.player.data.action;

import com.fenvezo.player.data.enums.PassEffectType;
import com.fenvezo.player.util.UniqueIds;
import com.google.gson.annotations.SerializedName;

/**
 * 背景-块动画 bg_block
 */
public class BgBlockAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "bg_block";
    private static final long serialVersionUID = 682797062841351870L;

    @SerializedName(value = "block")
    public String blockJsonUrl;
    @SerializedName(value = "img")
    public String img;
    @SerializedName(value = "pass_effect")
    public PassEffectType passEffect;

    /**
     * Builds an action in code: a fresh id from UniqueIds, the same URL as thumbnail and image,
     * and no transition effect; blockJsonUrl stays null.
     */
    public BgBlockAction(String name, String imgUrl) {
        super(JSON_ACTION_NAME);

        this.actionId = UniqueIds.generateId();
        this.name = name;
        this.thumb = imgUrl;
        this.img = imgUrl;
        this.passEffect = PassEffectType.NONE;
    }

    @Override
    public int calcDuration() {
        // Fixed 500 ms, the same as the Background default in ActionType.
        return 500;
    }
}
