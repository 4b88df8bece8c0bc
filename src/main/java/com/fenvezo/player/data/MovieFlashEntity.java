package com.fenvezo.player.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One frame animation ("flash") placed in a scene or comic: a grid image of frames, its origin
 * (centre, z) and properties (size, scale, rotation, flip).
 * The JSON names other than image_path, origin and properties are not confirmed by any caller.
 */
public class MovieFlashEntity implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 帧图地址
     */
    @SerializedName(value = "image_path")
    public String image_path;

    /**
     * 帧图的行数/列数，为 0 时由帧数和图片宽高推算（见 FrameDrawable.adjustFrameSize）
     */
    @SerializedName(value = "rows")
    public int rows;
    @SerializedName(value = "columns")
    public int columns;

    /**
     * 总帧数
     */
    @SerializedName(value = "frame_count")
    public int frameCount;

    /**
     * 每帧时长，单位：毫秒
     */
    @SerializedName(value = "frame_duration")
    public int frameDuration = 100;

    @SerializedName(value = "origin")
    public Origin origin = new Origin();

    @SerializedName(value = "properties")
    public Properties properties = new Properties();

    public MovieFlashEntity() {
    }

    protected MovieFlashEntity(Parcel in) {
        image_path = in.readString();
        rows = in.readInt();
        columns = in.readInt();
        frameCount = in.readInt();
        frameDuration = in.readInt();
        origin = in.readParcelable(Origin.class.getClassLoader());
        properties = in.readParcelable(Properties.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image_path);
        dest.writeInt(rows);
        dest.writeInt(columns);
        dest.writeInt(frameCount);
        dest.writeInt(frameDuration);
        dest.writeParcelable(origin, flags);
        dest.writeParcelable(properties, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MovieFlashEntity> CREATOR = new Creator<MovieFlashEntity>() {
        @Override
        public MovieFlashEntity createFromParcel(Parcel in) {
            return new MovieFlashEntity(in);
        }

        @Override
        public MovieFlashEntity[] newArray(int size) {
            return new MovieFlashEntity[size];
        }
    };

    /**
     * Scales position and size by scale, as ComicJSONData.scaleEntity does for a comic drawn at
     * another width.
     */
    public void scaleProps(float scale) {
        origin.setX(origin.getX() * scale);
        origin.setY(origin.getY() * scale);
        properties.setWidth(properties.getWidth() * scale);
        properties.setHeight(properties.getHeight() * scale);
    }
}
