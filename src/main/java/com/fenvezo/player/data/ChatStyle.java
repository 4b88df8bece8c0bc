/*
 * Purchasable chat style: an ID, left and right bubbles, a name, a shop title image, a price type
 * and count, and default and bought flags stored as ints. Gson maps it by the annotated keys. The
 * Parcel form writes the two bubbles with Java serialization instead of nesting them as
 * Parcelables.
 */
package com.fenvezo.player.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatStyle implements Parcelable, Serializable {
    public static final Creator<ChatStyle> CREATOR = new Creator<ChatStyle>() {
        @Override
        public ChatStyle createFromParcel(Parcel source) {
            return new ChatStyle(source);
        }

        @Override
        public ChatStyle[] newArray(int size) {
            return new ChatStyle[size];
        }
    };
    private static final long serialVersionUID = -7449464834308224753L;
    /**
     * 聊天风格ID
     */
    @SerializedName(value = "style_id")
    public String id;
    /**
     * 左侧气泡
     */
    @SerializedName(value = "left_bubble")
    public ChatBubble leftBubble;
    /**
     * 右侧气泡
     */
    @SerializedName(value = "right_bubble")
    public ChatBubble rightBubble;
    /**
     * 名称
     */
    @SerializedName(value = "name")
    public String name;
    /**
     * 商店标题图片地址
     */
    @SerializedName(value = "title_img")
    public String image;
    /**
     * 价格类型
     */
    @SerializedName(value = "price_type")
    public int priceType;
    /**
     * 价格
     */
    @SerializedName(value = "price")
    public int priceCount;
    /**
     * Flags kept as raw ints from the JSON, with no boolean conversion in this class.
     */
    @SerializedName(value = "is_default")
    public int isDefaultInt;
    @SerializedName(value = "has_buy")
    public int hasBuyInt;

    public ChatStyle() {
    }

    /**
     * Must read in exactly the order of writeToParcel. A null bubble is written as a serialized
     * null and comes back as null.
     */
    protected ChatStyle(Parcel in) {
        this.id = in.readString();
        this.leftBubble = (ChatBubble) in.readSerializable();
        this.rightBubble = (ChatBubble) in.readSerializable();
        this.name = in.readString();
        this.image = in.readString();
        this.priceType = in.readInt();
        this.priceCount = in.readInt();
        this.isDefaultInt = in.readInt();
        this.hasBuyInt = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeSerializable(this.leftBubble);
        dest.writeSerializable(this.rightBubble);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeInt(this.priceType);
        dest.writeInt(this.priceCount);
        dest.writeInt(this.isDefaultInt);
        dest.writeInt(this.hasBuyInt);
    }
}
