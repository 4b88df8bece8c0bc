/*
 * Gson-mapped and Java-serializable background video entry with a name, remote URL, duration,
 * preview image and float width and height. localUrl has no @SerializedName, so Gson reads and
 * writes it under its field name.
 */
package com.fenvezo.player.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 作品背景视频.
 */
public class MovieVideoData implements Serializable {

    /**
     * 视频名字.
     */
    @SerializedName(value = "name")
    public String name;

    /**
     * 视频地址.
     */
    @SerializedName(value = "video_url")
    public String url;

    /**
     * 视频本地地址.
     */
    public String localUrl;

    /**
     * 视频时长.
     */
    @SerializedName(value = "video_duration")
    public int duration;

    /**
     * 视频图片.
     */
    @SerializedName(value = "video_img")
    public String img;

    /**
     * 视频的宽.
     */
    @SerializedName(value = "width")
    public float width;

    /**
     * 视频的高.
     */
    @SerializedName(value = "height")
    public float height;

    private static final long serialVersionUID = -7381471546871692214L;
}
