/*
 * A picture effect tagged pic_effect whose settings (shock or blinking, direction, margin, colour,
 * period and repeat count) come from a nested EffectData object. Its duration is the period
 * multiplied by the count.
 */
package com.fenvezo.player.data.action;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 图片特效动画 pic_effect
 */
public class PicEffectAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "pic_effect";

    @SerializedName(value = "res")
    public EffectData res;

    public PicEffectAction() {
        super(JSON_ACTION_NAME);
    }

    @Override
    public int calcDuration() {
        // Example: time 0.5 with count 3 gives 0.5*3*1000 = 1500 ms, and the float result is
        // truncated to an int. A null res throws here.
        return ((int) (res.time * res.count * 1000));
    }

    /**
     * Gson maps the lowercase JSON strings onto these constants through SerializedName.
     */
    public enum EffectDirection {
        @SerializedName(value = "horizontal")
        HORIZONTAL,
        @SerializedName(value = "vertical")
        VERTICAL,
        @SerializedName(value = "random")
        RANDOM
    }

    public enum EffectType {
        @SerializedName(value = "shock")
        SHOCK,
        @SerializedName(value = "blinking")
        BLINKING
    }

    /**
     * Serializable so that a whole PicEffectAction can be serialized; calcDuration treats time as
     * seconds.
     */
    public static class EffectData implements Serializable {
        @SerializedName(value = "effect_type")
        public EffectType type;
        @SerializedName(value = "direction")
        public EffectDirection direction;
        @SerializedName(value = "margin")
        public long margin;
        @SerializedName(value = "color")
        public String color;
        @SerializedName(value = "time")
        public float time;
        @SerializedName(value = "count")
        public long count;
    }
}
