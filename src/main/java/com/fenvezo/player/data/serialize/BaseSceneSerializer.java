package com.fenvezo.player.data.serialize;

import com.fenvezo.player.data.scene.BaseScene;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a scene with the fields of its own class, so the "type" read back picks the same class.
 */
public class BaseSceneSerializer implements JsonSerializer<BaseScene> {

    @Override
    public JsonElement serialize(BaseScene src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src, src.getClass());
    }
}
