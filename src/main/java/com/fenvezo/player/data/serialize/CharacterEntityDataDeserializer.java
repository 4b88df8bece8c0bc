/*
 * For each character Gson meets, reads "type" and hands the same JSON back to the context as
 * QCharacterData or SpCharacterData, chosen by comparing against MetaData's constants. A JSON
 * null, array or primitive returns null before any lookup.
 */
package com.fenvezo.player.data.serialize;

import com.fenvezo.player.data.CharacterEntityData;
import com.fenvezo.player.data.MetaData;
import com.fenvezo.player.data.QCharacterData;
import com.fenvezo.player.data.SpCharacterData;
import com.fenvezo.player.util.JsonGetters;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Picks the character class from the JSON "type": q_character or sp_character. Any other type
 * gives null.
 */
public class CharacterEntityDataDeserializer implements JsonDeserializer<CharacterEntityData> {

    @Override
    public CharacterEntityData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        String type = JsonGetters.getString(json.getAsJsonObject(), "type", null);
        // Calling equals on the constant lets a missing type, passed in as null, fall through to
        // the null result without throwing.
        if (MetaData.TYPE_Q_CHARACTER.equals(type)) {
            return context.deserialize(json, QCharacterData.class);
        } else if (MetaData.TYPE_SP_CHARACTER.equals(type)) {
            return context.deserialize(json, SpCharacterData.class);
        }
        return null;
    }
}
