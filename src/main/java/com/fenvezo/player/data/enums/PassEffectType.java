/*
 * Defines the two pass effects, each with a fixed display label and a lowercase Gson name for
 * JSON, and lets callers switch between them.
 */
package com.fenvezo.player.data.enums;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum PassEffectType implements Serializable {
    @SerializedName("none") NONE("瞬变"),
    @SerializedName("dark_curtain") DARK_CURTAIN("翻页");

    public final String label;

    PassEffectType(String _label) {
        this.label = _label;
    }

    public final PassEffectType toggle() {
        return this == NONE ? DARK_CURTAIN : NONE;
    }
}
