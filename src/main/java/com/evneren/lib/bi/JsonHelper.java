package com.evneren.lib.bi;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

/**
 * 简单的Json Helper
 */

class JsonHelper {
    private static Gson sGson;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        sGson = builder
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        Expose annotation = f.getAnnotation(Expose.class);
                        return annotation != null && !annotation.serialize();
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                }).create();
    }
    /**
     * Input that is not a JSON object makes Gson throw rather than return a partial result.
     */
    static JsonObject fromJson(String json) {
        return sGson.fromJson(json, JsonObject.class);
    }

    static <T> T fromJson(String json, TypeToken<T> token) {
        return sGson.fromJson(json, token.getType());
    }

    static String toJson(JsonElement json) {
        return sGson.toJson(json);
    }

    static String toJson(Object src) {
        return sGson.toJson(src);
    }

    static JsonElement toJsonElement(Object src) {
        return sGson.toJsonTree(src);
    }
}
