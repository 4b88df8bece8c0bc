/*
 * Streams MovieVoiceData to and from JSON with Gson, using the same three keys that the class's
 * SerializedName annotations give: music_url, music_duration and music_name. Only those fields are
 * written or read. isPlay and localUrl are skipped, so after a round trip they hold their
 * defaults, false and null. A null object and null strings come back as null.
 */
package com.fenvezo.player.data;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MovieVoiceTypeAdapter extends TypeAdapter<MovieVoiceData> {

    @Override
    public void write(JsonWriter out, MovieVoiceData value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        // 对每个属性进行处理，可能为空
        out.name("music_url").value(value.musicUrl);
        out.name("music_duration").value(value.musicDuration);
        out.name("music_name").value(value.name);
        out.endObject();
    }

    @Override
    public MovieVoiceData read(JsonReader in) throws IOException {
        // Without this peek, a JSON null in place of the object would make beginObject throw.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        MovieVoiceData voiceData = new MovieVoiceData();

        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "music_url":
                    voiceData.musicUrl = nextStringOrNull(in);
                    break;
                case "music_duration":
                    // A null or fractional duration makes nextInt throw, unlike the null-guarded
                    // string fields.
                    voiceData.musicDuration = in.nextInt();
                    break;
                case "music_name":
                    voiceData.name = nextStringOrNull(in);
                    break;
                default:
                    // Unrecognised keys are consumed whole so the loop stays aligned on names.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return voiceData;
    }

    private static String nextStringOrNull(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return in.nextString();
    }
}
