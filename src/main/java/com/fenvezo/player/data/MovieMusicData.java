/*
 * Gson-mapped and Java-serializable music entry holding a name, duration, id and file URL under
 * snake_case keys; it carries data only and serves as the cover music in MovieCoverJson.
 */
package com.fenvezo.player.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 作品音乐.
 */
public class MovieMusicData implements Serializable {

    /**
     * 音乐名.
     */
    @SerializedName(value = "music_name")
    public String musicName;

    /**
     * 音乐时长.
     */
    @SerializedName(value = "music_duration")
    public int musicDuration;

    /**
     * music_id:音乐唯一id
     */
    @SerializedName(value = "music_id")
    public String musicId;

    /**
     * music_url:音乐文件的网址.
     */
    @SerializedName(value = "music_url")
    public String musicUrl;

    private static final long serialVersionUID = 2362765708417408561L;
}
