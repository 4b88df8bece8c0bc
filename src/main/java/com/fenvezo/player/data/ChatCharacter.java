/*
 * Chat dialog character with a copy ID, a character ID, a name and an avatar. Gson maps it by the
 * annotated keys, and it can be sent through a Parcel or Java serialization.
 */
package com.fenvezo.player.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatCharacter implements Parcelable, Serializable {
    public static final Creator<ChatCharacter> CREATOR = new Creator<ChatCharacter>() {
        @Override
        public ChatCharacter createFromParcel(Parcel source) {
            return new ChatCharacter(source);
        }

        @Override
        public ChatCharacter[] newArray(int size) {
            return new ChatCharacter[size];
        }
    };
    /**
     * 聊天对话框角色IDcopy
     */
    @SerializedName(value = "chat_copy_id")
    public String idCopy;
    /**
     * 聊天对话框角色ID
     */
    @SerializedName(value = "character_id")
    public String id;
    @SerializedName(value = "name")
    public String name;
    /**
     * 头像
     */
    @SerializedName(value = "avatar")
    public String avatar;

    public ChatCharacter() {
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them. Changing one side
     * without the other would put values into the wrong fields.
     */
    protected ChatCharacter(Parcel in) {
        this.idCopy = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.avatar = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.idCopy);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
    }
}
