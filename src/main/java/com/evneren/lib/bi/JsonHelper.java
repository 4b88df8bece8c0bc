/*
 * Holds one process-wide Gson that every static helper below uses. The static block builds a
 * default that writes null fields and drops only fields marked @Expose(serialize = false). init
 * swaps in a Gson built from the caller's builder, and all later calls use that one.
 */
package com.evneren.lib.bi;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 简单的Json Helper
 * Also the app's JsonUtils (lib.core.json / lib.core.utils): init(GsonBuilder) installs the app's Gson.
 */

public class JsonHelper {
    private static Gson sGson;

    static {
        GsonBuilder builder = new GsonBuilder();
        // Unlike BiManagerV3's own Gson, null fields are written as JSON null.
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
     * Replaces the Gson with one built from the app's builder.
     */
    public static void init(GsonBuilder builder) {
        // Replaces the default entirely, so null output and the @Expose rule apply only if the
        // given builder configures them. Calls made before init still use the default.
        sGson = builder.create();
    }

    public static Gson getGson() {
        return sGson;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return sGson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return sGson.fromJson(json, type);
    }

    /**
     * Gson returns null for null input, so callers must handle a null result.
     */
    public static JsonObject fromJson(String json) {
        return sGson.fromJson(json, JsonObject.class);
    }

    public static <T> T fromJson(String json, TypeToken<T> token) {
        return sGson.fromJson(json, token.getType());
    }

    public static String toJson(JsonElement json) {
        return sGson.toJson(json);
    }

    public static String toJson(Object src) {
        return sGson.toJson(src);
    }

    public static JsonElement toJsonElement(Object src) {
        return sGson.toJsonTree(src);
    }
}
