/*
 * Reads typed values from a Gson JsonObject without throwing. Any failure, such as a missing key
 * (get returns null), a JSON null or a value of the wrong shape, yields the caller's default, or
 * null for arrays and objects.
 */
package com.fenvezo.player.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

public final class JsonGetters {

    public static String getString(JsonObject json, String key, String defaultVal) {
        try {
            return json.get(key).getAsString();
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static int getInt(JsonObject json, String key, int defaultVal) {
        try {
            // Gson's getAsInt also parses string primitives, so {"n":"12"} gives 12, while
            // {"n":"x"} throws NumberFormatException and gives the default.
            return json.get(key).getAsInt();
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static float getFloat(JsonObject json, String key, float defaultVal) {
        try {
            return json.get(key).getAsFloat();
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static boolean getBoolean(JsonObject json, String key, boolean defaultVal) {
        try {
            return json.get(key).getAsBoolean();
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static JsonArray getElement(JsonObject json, String key) {
        try {
            return json.get(key).getAsJsonArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static JsonObject getObject(JsonObject json, String key) {
        try {
            return json.get(key).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static Gson gson;

    /**
     * Builds a plain Gson, without JsonUtil's adapters, on the first call and reuses it
     * afterwards.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        return gson;
    }
}
