/*
 * Describes one material of a character part, as Gson fills it from JSON: identifiers, a file
 * name, animation settings, and a bounding box with a default position. Frames, fps, the bounds
 * and the default coordinates are stored as strings. StringParser.parseInt converts them to int on
 * every getter call, and nothing is cached, so a new value from a setter shows on the next read.
 * Fields are read by Gson through their annotated or declared names, which is why the snake_case
 * Java names are kept.
 */
package com.fenvezo.player.data;

import com.fenvezo.player.util.StringParser;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QMaterialBean implements Serializable {
    private String resatom_id;
    private String name;
    private String code;
    private String filename;
    private int is_animated;
    private String frames;
    private String fps;
    private String resmen_category_id;
    private String resmen_res_id;
    private String resmen_resatom_id;
    /**
     * The Java names width, height, x and y differ from their JSON keys bound_x, bound_y,
     * default_x and default_y; only the annotations tie the two together.
     */
    @SerializedName("bound_x")
    private String width;
    @SerializedName("bound_y")
    private String height;
    @SerializedName("default_x")
    private String x;
    @SerializedName("default_y")
    private String y;
    private String data;

    public String getResatom_id() {
        return resatom_id;
    }

    public void setResatom_id(String resatom_id) {
        this.resatom_id = resatom_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getIs_animated() {
        return is_animated;
    }

    public void setIs_animated(int is_animated) {
        this.is_animated = is_animated;
    }

    /**
     * Parsed afresh on each call from the stored string.
     */
    public int getFrames() {
        return StringParser.parseInt(frames);
    }

    /**
     * frames and fps take their setter value as a String. The bound and position setters below
     * take an int and store its text.
     */
    public void setFrames(String frames) {
        this.frames = frames;
    }

    public int getFps() {
        return StringParser.parseInt(fps);
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public String getResmen_category_id() {
        return resmen_category_id;
    }

    public void setResmen_category_id(String resmen_category_id) {
        this.resmen_category_id = resmen_category_id;
    }

    public String getResmen_res_id() {
        return resmen_res_id;
    }

    public void setResmen_res_id(String resmen_res_id) {
        this.resmen_res_id = resmen_res_id;
    }

    public String getResmen_resatom_id() {
        return resmen_resatom_id;
    }

    public void setResmen_resatom_id(String resmen_resatom_id) {
        this.resmen_resatom_id = resmen_resatom_id;
    }

    public int getWidth() {
        return StringParser.parseInt(width);
    }

    /**
     * For example, setWidth(320) stores "320", and getWidth parses it back to 320.
     */
    public void setWidth(int width) {
        this.width = String.valueOf(width);
    }

    public int getHeight() {
        return StringParser.parseInt(height);
    }

    public void setHeight(int height) {
        this.height = String.valueOf(height);
    }

    public int getX() {
        return StringParser.parseInt(x);
    }

    public void setX(int x) {
        this.x = String.valueOf(x);
    }

    public int getY() {
        return StringParser.parseInt(y);
    }

    public void setY(int y) {
        this.y = String.valueOf(y);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
