/*
 * Holds a 2D transform made of rotation, separate x and y scale, width, height and an int flipped
 * flag. It can be passed through an Android Parcel and can also be Java-serialized. The Parcel
 * constructor must read values in exactly the order writeToParcel writes them, five floats then
 * one int. Reordering either side would silently swap values, for example scaleX and scaleY. copy
 * builds an independent instance, and copyFrom overwrites this one in place.
 */
package com.fenvezo.player.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Properties implements Parcelable, Serializable {
    private float rotation = 0;
    private float scaleX = 1;
    private float scaleY = 1;
    private float width = 0;
    private float height = 0;
    /**
     * Defaults to 1, not 0; setFlipped does not check its range.
     */
    private int flipped = 1;

    public Properties() {
    }

    /**
     * Reads must match writeToParcel field for field: rotation, scaleX, scaleY, width, height,
     * then flipped.
     */
    protected Properties(Parcel in) {
        rotation = in.readFloat();
        scaleX = in.readFloat();
        scaleY = in.readFloat();
        width = in.readFloat();
        height = in.readFloat();
        flipped = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(rotation);
        dest.writeFloat(scaleX);
        dest.writeFloat(scaleY);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeInt(flipped);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    public static final Creator<Properties> CREATOR = new Creator<Properties>() {
        @Override
        public Properties createFromParcel(Parcel in) {
            return new Properties(in);
        }

        @Override
        public Properties[] newArray(int size) {
            return new Properties[size];
        }
    };

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * Sets a uniform scale; setScale(2) leaves scaleX = scaleY = 2.
     */
    public void setScale(float scale) {
        this.scaleX = scale;
        this.scaleY = scale;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getFlipped() {
        return flipped;
    }

    public void setFlipped(int flipped) {
        this.flipped = flipped;
    }

    /**
     * Every field is a primitive, so the copy shares no state with this instance.
     */
    public Properties copy(){
        Properties properties = new Properties();
        properties.setWidth(getWidth());
        properties.setHeight(getHeight());
        properties.setScaleX(getScaleX());
        properties.setScaleY(getScaleY());
        properties.setFlipped(getFlipped());
        properties.setRotation(getRotation());
        return properties;
    }

    /**
     * Reads the argument's private fields directly, and all six are overwritten; a null argument
     * throws NullPointerException.
     */
    public void copyFrom(Properties properties){
        setWidth(properties.width);
        setHeight(properties.height);
        setScaleX(properties.scaleX);
        setScaleY(properties.scaleY);
        setFlipped(properties.flipped);
        setRotation(properties.rotation);
    }
}
