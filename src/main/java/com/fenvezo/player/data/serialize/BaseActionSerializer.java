package com.fenvezo.player.data.serialize;

import com.fenvezo.player.data.action.BaseAction;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes an action with the fields of its own class, so the "type" read back picks the same class.
 */
public class BaseActionSerializer implements JsonSerializer<BaseAction> {

    @Override
    public JsonElement serialize(BaseAction src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src, src.getClass());
    }
}
