/*
 * Chat bubble appearance: a background image, a text color, four text paddings and maximum width
 * and height. Gson maps the fields by the annotated keys and also accepts the alternate keys on
 * input. Parcelable and Serializable let the bubble cross component boundaries, and ChatStyle
 * passes it through a Parcel with writeSerializable.
 */
package com.fenvezo.player.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatBubble implements Parcelable, Serializable {
    public static final Creator<ChatBubble> CREATOR = new Creator<ChatBubble>() {
        @Override
        public ChatBubble createFromParcel(Parcel source) {
            return new ChatBubble(source);
        }

        @Override
        public ChatBubble[] newArray(int size) {
            return new ChatBubble[size];
        }
    };
    private static final long serialVersionUID = -6331215033399008687L;
    /**
     * 文字气泡背景
     */
    @SerializedName(value = "img", alternate = {"url"})
    public String image;
    /**
     * 文本字体颜色
     */
    @SerializedName(value = "bubble_text_color", alternate = {"text_color"})
    public String textColor;
    /**
     * 文本边距
     */
    @SerializedName(value = "left")
    public int leftEdgePadding;
    @SerializedName(value = "top")
    public int topEdgePadding;
    @SerializedName(value = "right")
    public int rightEdgePadding;
    @SerializedName(value = "bottom")
    public int bottomEdgePadding;
    /**
     * The maximum sizes are not handled by ChatStyleTypeAdapter, so they stay 0 when a bubble is
     * built there.
     */
    @SerializedName(value = "max_height")
    public int maxHeight;
    @SerializedName(value = "max_width")
    public int maxWidth;

    public ChatBubble() {
    }

    /**
     * The read order must mirror writeToParcel exactly: two strings, then six ints in
     * padding-then-size order. Any reordering shifts every later value.
     */
    protected ChatBubble(Parcel in) {
        this.image = in.readString();
        this.textColor = in.readString();
        this.leftEdgePadding = in.readInt();
        this.topEdgePadding = in.readInt();
        this.rightEdgePadding = in.readInt();
        this.bottomEdgePadding = in.readInt();
        this.maxHeight = in.readInt();
        this.maxWidth = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.textColor);
        dest.writeInt(this.leftEdgePadding);
        dest.writeInt(this.topEdgePadding);
        dest.writeInt(this.rightEdgePadding);
        dest.writeInt(this.bottomEdgePadding);
        dest.writeInt(this.maxHeight);
        dest.writeInt(this.maxWidth);
    }
}
