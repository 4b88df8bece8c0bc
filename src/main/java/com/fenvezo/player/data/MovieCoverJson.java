/*
 * Gson-mapped cover of a work: an image address, an effect name read from either "effect_name" or
 * "effectName", a list of effect entities and the cover music; it is also Java-serializable.
 */
package com.fenvezo.player.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * @description 作品封皮
 */
public class MovieCoverJson implements Serializable {

    /**
     * 封皮图地址.
     */
    @SerializedName(value = "img")
    public String img;

    /**
     * 特效名称.
     */
    @SerializedName(value = "effect_name", alternate = {"effectName"})
    public String effectName;

    /**
     * 特效的json.
     */
    @SerializedName(value = "effect")
    public List<MovieFlashEntity> effect;

    /**
     * 封面音乐.
     */
    @SerializedName(value = "music")
    public MovieMusicData music;

    private static final long serialVersionUID = -6094990976366988245L;
}
