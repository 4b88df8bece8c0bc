/*
 * Holds a solid color as four float channels, where 1 means full intensity, and keeps the entity's
 * change time in step with them. Each channel setter calls invalidate only on a real change; the
 * string setter parses hex into the floats, toString turns them back into hex, and toBgColor
 * stretches the entity over another entity's area on layer 0.
 */
package com.fenvezo.player.data;

import android.graphics.Color;

public class ColorEntityData extends MetaData {

    private float r = 0;

    private float g = 0;

    private float b = 0;

    private float a = 1;

    public ColorEntityData() {
        super(TYPE_COLOR);
    }

    public ColorEntityData(float red, float green, float blue, float alpha) {
        this();
        setColor(red, green, blue, alpha);
    }

    public ColorEntityData(String colorArgb) {
        this();
        setColor(colorArgb);
    }

    public float getR() {
        return r;
    }

    public void setR(float r) {
        if (this.r != r) {
            this.r = r;
            invalidate();
        }
    }

    public float getG() {
        return g;
    }

    public void setG(float g) {
        if (this.g != g) {
            this.g = g;
            invalidate();
        }
    }

    public float getB() {
        return b;
    }

    public void setB(float b) {
        if (this.b != b) {
            this.b = b;
            invalidate();
        }
    }

    public float getA() {
        return a;
    }

    public void setA(float a) {
        if (this.a != a) {
            this.a = a;
            invalidate();
        }
    }

    public void setColor(float r, float g, float b, float a) {
        setR(r);
        setG(g);
        setB(b);
        setA(a);
    }

    /**
     * Reads RRGGBB after an optional '#', then reads an AA pair only when exactly eight digits
     * remain, and otherwise uses alpha 255; "#FF8000" gives r=1, g≈0.502, b=0, a=1. Any failure,
     * such as null or fewer than six digits, resets the color to opaque black.
     */
    public void setColor(String argbColor) {
        try {
            String colorWithOutAlpha = argbColor.charAt(0) == '#' ? argbColor.substring(1) : argbColor;
            int r = Integer.valueOf(colorWithOutAlpha.substring(0, 2), 16);
            int g = Integer.valueOf(colorWithOutAlpha.substring(2, 4), 16);
            int b = Integer.valueOf(colorWithOutAlpha.substring(4, 6), 16);
            int a = 255;
            if (colorWithOutAlpha.length() == 8) {
                a = Integer.valueOf(colorWithOutAlpha.substring(6, 8), 16);
            }
            setColor(r / 255F, g / 255F, b / 255F, a / 255F);
        } catch (Exception e) {
            setColor(0, 0, 0, 1);
        }
    }

    @Override
    public String toString() {
        // Channels are scaled to 0..255 and truncated, so 0.5 becomes 127; the hex result puts
        // alpha first, uses lowercase and has no '#'.
        int a = (int) (this.a * 0xFF);
        int red = (int) (this.r * 0xFF);
        int green = (int) (this.g * 0xFF);
        int blue = (int) (this.b * 0xFF);
        return Integer.toHexString(Color.argb(a, red, green, blue));
    }

    public void toBgColor(MetaData maxBgObj) {
        setX(0F);
        setY(0F);
        setWidth(maxBgObj.getWidth());
        setHeight(maxBgObj.getHeight());
        setLayer(0);
        invalidate();
    }
}
