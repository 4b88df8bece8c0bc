/*
 * Describes one downloadable font as Gson reads it from JSON, plus four local state fields:
 * downloaded, selected, in progress and a progress count. Those four carry no @SerializedName, so
 * Gson matches them by their Java names. Instances can cross Android components as a Parcelable or
 * be Java-serialized. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.fenvezo.player.data.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 字体信息
 */
public class FontInfo implements Parcelable, Serializable {
    /**
     * This value must stay fixed for previously serialized FontInfo data to deserialize, including
     * fonts nested inside a serialized MovieStyleDetail.
     */
    private static final long serialVersionUID = -2320982435372247717L;
    /** 字体id */

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "title")
    /** 字体名 */
    public String title;
    /** 字体预览图未缓存 */

    @SerializedName(value = "title_thumb1")
    public String thumbUncache;
    /** 字体预览图已缓存 */

    @SerializedName(value = "title_thumb2")
    public String thumbCache;
    /** ttf文件下载地址 */

    @SerializedName(value = "ttf_url")
    public String downloadUrl;
    /** ttf文件名 */

    @SerializedName(value = "ttf_name")
    public String ttfName;

    public boolean isDownload = false;
    public boolean isSelected = false;
    public boolean isProcessing = false;

    /**
     * A plain int set by callers; the class enforces no range on it.
     */
    public int process = 0;

    public FontInfo() {
    }

    /**
     * Two fonts are equal when both id and ttfName match under TextUtils.equals, which treats two
     * nulls as equal. Title, URLs and the state flags are ignored, so a downloaded copy and a
     * not-yet-downloaded copy compare equal. For null or any non-FontInfo argument, Object's
     * identity check gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FontInfo) {
            return TextUtils.equals(id, ((FontInfo) obj).id) && TextUtils.equals(ttfName, ((FontInfo) obj).ttfName);
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Uses the same two fields as equals, so equal objects hash alike. A null counts as 0: with a
     * null id the result is just ttfName's hash.
     */
    @Override
    public int hashCode() {
        return 31 * (id == null ? 0 : id.hashCode()) + (ttfName == null ? 0 : ttfName.hashCode());
    }

    /**
     * Reads six strings, three flag bytes and then progress, the same order writeToParcel uses.
     */
    protected FontInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        thumbUncache = in.readString();
        thumbCache = in.readString();
        downloadUrl = in.readString();
        ttfName = in.readString();
        // Each boolean travels as a byte of 1 or 0, and any non-zero byte reads back as true.
        isDownload = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        isProcessing = in.readByte() != 0;
        process = in.readInt();
    }

    public static final Creator<FontInfo> CREATOR = new Creator<FontInfo>() {
        @Override
        public FontInfo createFromParcel(Parcel in) {
            return new FontInfo(in);
        }

        @Override
        public FontInfo[] newArray(int size) {
            return new FontInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(thumbUncache);
        dest.writeString(thumbCache);
        dest.writeString(downloadUrl);
        dest.writeString(ttfName);
        dest.writeByte((byte) (isDownload?1:0));
        dest.writeByte((byte) (isSelected?1:0));
        dest.writeByte((byte) (isProcessing?1:0));
        dest.writeInt(process);
    }
}
