package com.fenvezo.player.data.action;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Common fields of one timeline action, filled from JSON by Gson and kept Serializable.
 * calcDuration answers in milliseconds.
 */
public abstract class BaseAction implements Serializable {
    private static final long serialVersionUID = -9095873514594341013L;

    @SerializedName(value = "action_id")
    public String actionId;
    @SerializedName(value = "name")
    public String name;
    @SerializedName(value = "thumb")
    public String thumb;

    @SerializedName(value = "action_parent_id")
    public String actionParentId;

    // 操作类型，用字符串区分
    // 分为
    // 背景  bg_img、 bg_dynamic、bg_block、bg_color
    // 对话  dialogue_n、dialogue_c、字幕 dialogue_p
    // 事件  happening_custom、happening_img、happening_res
    // 角色  character
    // 音乐  music
    // 音效  sound
    // 前景  pic_res
    // 图片特效 pic_effect
    @SerializedName(value = "type")
    public final String type;

    @SerializedName(value = "order")
    public int order;

    /**
     * 是否为第一个 action
     */
    public boolean isFirstAction;

    /**
     * Each subclass passes its own JSON type string, which parseType later matches on.
     */
    BaseAction(String type) {
        this.type = type;
    }

    /**
     * @return 获取时长，单位：毫秒
     */
    public abstract int calcDuration();
}
