/*
 * Converts MovieVideoData to and from JSON through Gson's streaming API, using explicit key names
 * instead of reflection. write emits one object with six keys. read fills a fresh instance key by
 * key, in whatever order the keys arrive, and passes over keys it does not know. A null object
 * maps to JSON null in both directions.
 */
package com.fenvezo.player.data;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MovieVideoTypeAdapter extends TypeAdapter<MovieVideoData> {

    @Override
    public void write(JsonWriter out, MovieVideoData value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        // 对每个属性进行处理，可能为空
        out.name("video_img").value(value.img);
        out.name("video_url").value(value.url);
        out.name("video_duration").value(value.duration);
        out.name("width").value(value.width);
        out.name("height").value(value.height);
        out.name("name").value(value.name);
        out.endObject();
    }

    @Override
    public MovieVideoData read(JsonReader in) throws IOException {
        // Peeking before beginObject lets a JSON null stand for an absent object; beginObject
        // would throw on it.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        MovieVideoData movieVideoData = new MovieVideoData();

        in.beginObject();
        while (in.hasNext()) {
            // Unknown keys go to skipValue, which consumes the whole value, nested objects
            // included, so the next nextName lands on a name.
            switch (in.nextName()) {
                case "video_img":
                    movieVideoData.img = nextStringOrNull(in);
                    break;
                case "video_url":
                    movieVideoData.url = nextStringOrNull(in);
                    break;
                case "video_duration":
                    // Only the string fields get a null check; a JSON null here makes nextInt
                    // throw, as does a fractional number such as 1.5.
                    movieVideoData.duration = in.nextInt();
                    break;
                case "width":
                    // Width and height are read as double and narrowed to float, so 1080.5
                    // survives but very precise fractions are rounded.
                    movieVideoData.width = (float) in.nextDouble();
                    break;
                case "height":
                    movieVideoData.height = (float) in.nextDouble();
                    break;
                case "name":
                    movieVideoData.name = nextStringOrNull(in);
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();

        return movieVideoData;
    }

    /**
     * Returns null for an explicit JSON null, where nextString would throw.
     */
    private static String nextStringOrNull(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return in.nextString();
    }
}
