/*
 * Builds one Gson instance in the static initializer and routes every conversion through it. It
 * carries a Date parser plus adapters for action, scene, chat style, movie video, movie voice and
 * character data. The builder is finished before any method can run, so all callers share the same
 * configuration.
 */
package com.fenvezo.player.util;

import com.fenvezo.player.data.CharacterEntityData;
import com.fenvezo.player.data.ChatStyle;
import com.fenvezo.player.data.ChatStyleTypeAdapter;
import com.fenvezo.player.data.MovieVideoData;
import com.fenvezo.player.data.MovieVideoTypeAdapter;
import com.fenvezo.player.data.MovieVoiceData;
import com.fenvezo.player.data.MovieVoiceTypeAdapter;
import com.fenvezo.player.data.action.BaseAction;
import com.fenvezo.player.data.scene.BaseScene;
import com.fenvezo.player.data.serialize.BaseActionDeserializer;
import com.fenvezo.player.data.serialize.BaseActionSerializer;
import com.fenvezo.player.data.serialize.BaseSceneDeserializer;
import com.fenvezo.player.data.serialize.BaseSceneSerializer;
import com.fenvezo.player.data.serialize.CharacterEntityDataDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Pattern;

public final class JsonUtil {
    private static final GsonBuilder builder;
    private static final Gson gson;

    static {
        // Matches wrapped dates such as /Date(123+0800)/. Group 2 holds the milliseconds, and
        // group 3 holds the optional offset, which is dropped.
        final Pattern dateRegex = Pattern.compile("\\/(Date\\((.*?)(\\+.*)?\\))\\/");
        builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new JsonDeserializer() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return parseDate(json);
            }

            private Date parseDate(JsonElement jsonElement) throws JsonParseException {
                final String dateString = jsonElement.getAsJsonPrimitive().getAsString();
                // replaceAll keeps only the milliseconds, so /Date(123+0800)/ becomes 123, a Date
                // 123 ms after the epoch. A string without the wrapper passes through unchanged
                // and must itself be a number.
                final String trimmedDateString = dateRegex.matcher(dateString).replaceAll("$2");
                try {
                    return new Date(Long.valueOf(trimmedDateString));
                } catch (Exception ex) {
                    // A non-numeric value surfaces as a RuntimeException wrapping the
                    // NumberFormatException, not as a JsonParseException.
                    throw new RuntimeException(ex);
                }
            }
        });
        // A deserializer and a serializer registered for the same class each cover one direction,
        // so BaseAction and BaseScene are handled both ways.
        builder.registerTypeAdapter(BaseAction.class, new BaseActionDeserializer());
        builder.registerTypeAdapter(BaseAction.class, new BaseActionSerializer());
        builder.registerTypeAdapter(BaseScene.class, new BaseSceneDeserializer());
        builder.registerTypeAdapter(BaseScene.class, new BaseSceneSerializer());
        builder.registerTypeAdapter(ChatStyle.class, new ChatStyleTypeAdapter());
        builder.registerTypeAdapter(MovieVideoData.class, new MovieVideoTypeAdapter());
        builder.registerTypeAdapter(MovieVoiceData.class, new MovieVoiceTypeAdapter());
        // Only a deserializer is registered here, so writing CharacterEntityData falls back to
        // Gson's default field-by-field form.
        builder.registerTypeAdapter(CharacterEntityData.class, new CharacterEntityDataDeserializer());
        gson = builder.create();
    }

    /**
     * T is not checked against t, so a mismatch shows up as a ClassCastException where the caller
     * assigns the result.
     */
    public static <T> T fromJson(String json, Type t) {
        return gson.fromJson(json, t);
    }

    public static <T> T fromJson(JsonElement json, Class<T> t) {
        return gson.fromJson(json, t);
    }

    public static JsonElement toJsonTree(Object o) {
        return gson.toJsonTree(o);
    }
}
