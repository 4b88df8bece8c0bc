/*
 * Data for a character entry tagged character, carrying the character id and its full entity data
 * as read from JSON, with a fixed 500 ms duration.
 */
package com.fenvezo.player.data.action;

import com.fenvezo.player.data.CharacterEntityData;
import com.google.gson.annotations.SerializedName;

/**
 * 角色 character
 */
public class CharacterAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "character";

    @SerializedName(value = "character_id")
    public String characterId;
    @SerializedName(value = "character")
    public CharacterEntityData character;

    /**
     * Gson fills characterId and character; the constructor only fixes the type tag.
     */
    public CharacterAction() {
        super(JSON_ACTION_NAME);
    }

    @Override
    public int calcDuration() {
        return 500;
    }
}
