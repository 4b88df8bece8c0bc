package com.fenvezo.player.data.scene;

import com.fenvezo.player.data.action.BaseAction;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One scene of a movie: its kind and the actions played in order. Like BaseAction, each subclass
 * passes its own JSON type string, which BaseSceneDeserializer matches on.
 */
public abstract class BaseScene implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "type")
    public final String type;

    @SerializedName(value = "actions")
    public List<BaseAction> actions = new ArrayList<>();

    BaseScene(String type) {
        this.type = type;
    }

    /**
     * @return 场景时长，各 action 时长之和，单位：毫秒
     */
    public int calcDuration() {
        int result = 0;
        if (actions == null) {
            return result;
        }
        for (BaseAction action : actions) {
            if (action != null) {
                result += action.calcDuration();
            }
        }
        return result;
    }
}
