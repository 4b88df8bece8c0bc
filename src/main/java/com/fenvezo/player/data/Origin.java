/*
 * Holds a component's position as plain fields and carries it through a Parcel or Java
 * serialization. MovieFlashEntity writes and reads it inside its own parcel, and its scaleProps
 * scales x and y through these setters. copyFrom overwrites all four values from another Origin.
 */
package com.fenvezo.player.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Position of a component: x/y coordinates, z index and layer (see MetaData.LAYER_*).
 * All default to 0.
 */
public class Origin implements Parcelable, Serializable {
    private float x = 0;
    private float y = 0;
    private int z = 0;
    private int layer = 0;

    public Origin() {
    }

    /**
     * Reads in the order writeToParcel writes: x, y, z, then layer.
     */
    protected Origin(Parcel in) {
        // If this order ever differs from writeToParcel, the floats and ints come back as the
        // wrong fields, and the parcel raises no error.
        x = in.readFloat();
        y = in.readFloat();
        z = in.readInt();
        layer = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeInt(z);
        dest.writeInt(layer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Origin> CREATOR = new Creator<Origin>() {
        @Override
        public Origin createFromParcel(Parcel in) {
            return new Origin(in);
        }

        @Override
        public Origin[] newArray(int size) {
            return new Origin[size];
        }
    };

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * Copies each value into this instance, so the two Origins share no state afterwards. A null
     * argument throws NullPointerException.
     */
    public void copyFrom(Origin origin) {
        setX(origin.x);
        setY(origin.y);
        setZ(origin.z);
        setLayer(origin.layer);
    }
}
