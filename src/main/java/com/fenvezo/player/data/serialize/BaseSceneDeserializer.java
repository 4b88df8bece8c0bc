/*
 * For each scene Gson meets, reads "type" and hands the same JSON back to the context with the
 * matching subclass: ChatScene, DialogueScene, SubtitleScene or VideoScene. Input that is not an
 * object returns null before any lookup.
 */
package com.fenvezo.player.data.serialize;

import com.fenvezo.player.data.scene.BaseScene;
import com.fenvezo.player.data.scene.ChatScene;
import com.fenvezo.player.data.scene.DialogueScene;
import com.fenvezo.player.data.scene.SubtitleScene;
import com.fenvezo.player.data.scene.VideoScene;
import com.fenvezo.player.util.JsonGetters;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Picks the scene class from the JSON "type" (each class's JSON_SCENE_NAME). An unknown or
 * missing type gives null. The actions inside go through BaseActionDeserializer.
 */
public class BaseSceneDeserializer implements JsonDeserializer<BaseScene> {

    @Override
    public BaseScene deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        String type = JsonGetters.getString(json.getAsJsonObject(), "type", null);
        // This check comes first because a switch on a null String throws NullPointerException.
        if (type == null) {
            return null;
        }
        // Each new scene class needs its own case here. The match is exact and case-sensitive, and
        // the context fills the subclass's extra fields, such as ChatScene's title and character
        // lists.
        switch (type) {
            case ChatScene.JSON_SCENE_NAME:
                return context.deserialize(json, ChatScene.class);
            case DialogueScene.JSON_SCENE_NAME:
                return context.deserialize(json, DialogueScene.class);
            case SubtitleScene.JSON_SCENE_NAME:
                return context.deserialize(json, SubtitleScene.class);
            case VideoScene.JSON_SCENE_NAME:
                return context.deserialize(json, VideoScene.class);
            default:
                return null;
        }
    }
}
