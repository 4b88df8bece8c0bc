/*
 * Hand-written Gson adapter for ChatStyle that handles only the style ID, the name, and each
 * bubble's image, text color and four paddings. Price, title image, flags and bubble maximum sizes
 * are neither written nor read, so a round trip through this adapter resets them to their
 * defaults. On input, unknown keys are skipped at both levels.
 */
package com.fenvezo.player.data;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ChatStyleTypeAdapter extends TypeAdapter<ChatStyle> {
    @Override
    public void write(JsonWriter out, ChatStyle value) throws IOException {
        // value must not be null. A null ID or name is written as a JSON null by JsonWriter.value.
        out.beginObject();
        out.name("style_id").value(value.id);
        out.name("name").value(value.name);
        // A missing bubble is left out of the output entirely rather than written as null. Output
        // always uses the primary key "bubble_text_color".
        if (value.leftBubble != null) {
            out.name("left_bubble");
            out.beginObject();
            out.name("img").value(value.leftBubble.image);
            out.name("bubble_text_color").value(value.leftBubble.textColor);
            out.name("left").value(value.leftBubble.leftEdgePadding);
            out.name("top").value(value.leftBubble.topEdgePadding);
            out.name("right").value(value.leftBubble.rightEdgePadding);
            out.name("bottom").value(value.leftBubble.bottomEdgePadding);
            out.endObject();
        }
        if (value.rightBubble != null) {
            out.name("right_bubble");
            out.beginObject();
            out.name("img").value(value.rightBubble.image);
            out.name("bubble_text_color").value(value.rightBubble.textColor);
            out.name("left").value(value.rightBubble.leftEdgePadding);
            out.name("top").value(value.rightBubble.topEdgePadding);
            out.name("right").value(value.rightBubble.rightEdgePadding);
            out.name("bottom").value(value.rightBubble.bottomEdgePadding);
            out.endObject();
        }
        out.endObject();
    }

    @Override
    public ChatStyle read(JsonReader in) throws IOException {
        // Fields absent from the input keep their constructor defaults. Because
        // JsonReader.nextString also accepts numbers, a numeric "style_id" such as 7 becomes "7".
        ChatStyle result = new ChatStyle();
        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "style_id":
                    result.id = in.nextString();
                    break;
                case "name":
                    result.name = in.nextString();
                    break;
                // A new bubble is filled key by key. For example,
                // {"img":"a","left":3,"max_width":9} gives image "a" and left padding 3, while
                // max_width is skipped and maxWidth stays 0.
                case "left_bubble":
                    in.beginObject();
                    ChatBubble leftBubble = new ChatBubble();
                    while (in.hasNext()) {
                        switch (in.nextName()) {
                            case "img":
                                leftBubble.image = in.nextString();
                                // Alternate keys such as "url" or "text_color" fall to default and
                                // are skipped, so they leave these fields null.
                                break;
                            case "bubble_text_color":
                                leftBubble.textColor = in.nextString();
                                break;
                            case "left":
                                leftBubble.leftEdgePadding = in.nextInt();
                                break;
                            case "top":
                                leftBubble.topEdgePadding = in.nextInt();
                                break;
                            case "right":
                                leftBubble.rightEdgePadding = in.nextInt();
                                break;
                            case "bottom":
                                leftBubble.bottomEdgePadding = in.nextInt();
                                break;
                            default:
                                in.skipValue();
                                break;
                        }
                    }
                    result.leftBubble = leftBubble;
                    // The object is closed only after its loop ends. Skipping this call would
                    // leave the reader inside the bubble when the next outer key is read.
                    in.endObject();
                    break;
                // Same key handling as the left bubble. If the key appears twice, the later object
                // replaces the earlier one.
                case "right_bubble":
                    in.beginObject();
                    ChatBubble rightBubble = new ChatBubble();
                    while (in.hasNext()) {
                        switch (in.nextName()) {
                            case "img":
                                rightBubble.image = in.nextString();
                                break;
                            case "bubble_text_color":
                                rightBubble.textColor = in.nextString();
                                break;
                            case "left":
                                rightBubble.leftEdgePadding = in.nextInt();
                                break;
                            case "top":
                                rightBubble.topEdgePadding = in.nextInt();
                                break;
                            case "right":
                                rightBubble.rightEdgePadding = in.nextInt();
                                break;
                            case "bottom":
                                rightBubble.bottomEdgePadding = in.nextInt();
                                break;
                            default:
                                in.skipValue();
                                break;
                        }
                    }
                    result.rightBubble = rightBubble;
                    in.endObject();
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return result;
    }
}
