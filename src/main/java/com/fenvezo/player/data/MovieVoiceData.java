/*
 * Music track record that can be Java-serialized; Gson maps three fields from snake_case keys,
 * while isPlay and localUrl have no annotation.
 */
package com.fenvezo.player.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MovieVoiceData implements Serializable {

    private static final long serialVersionUID = -8920557537501934797L;
    /**
     * 持续时间
     */
    @SerializedName("music_duration")
    public int musicDuration;
    /**
     * 音乐地址
     */
    @SerializedName("music_url")
    public String musicUrl;

    @SerializedName("music_name")
    public String name;

    /**
     * 是否播放
     */
    public boolean isPlay;

    public String localUrl;
}
