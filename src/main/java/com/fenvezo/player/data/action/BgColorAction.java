/*
 * Data for a solid-colour background tagged bg_color, holding the colour string and a transition
 * effect.
 */
package com.fenvezo.player.data.action;

import com.fenvezo.player.data.enums.PassEffectType;
import com.fenvezo.player.util.UniqueIds;
import com.google.gson.annotations.SerializedName;

/**
 * 背景-纯色 bg_color
 */
public class BgColorAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "bg_color";
    private static final long serialVersionUID = 1322121302957195131L;

    @SerializedName(value = "color")
    public String color;
    @SerializedName(value = "pass_effect")
    public PassEffectType passEffect;

    /**
     * Builds an action in code with a new id, a fixed display name, an empty thumbnail and no
     * transition effect.
     */
    public BgColorAction(String color) {
        super(JSON_ACTION_NAME);

        this.actionId = UniqueIds.generateId();
        this.name = "纯色";
        this.thumb = "";
        this.color = color;
        this.passEffect = PassEffectType.NONE;
    }

    @Override
    public int calcDuration() {
        // Fixed 500 ms whatever the colour.
        return 500;
    }
}
