/*
 * Removes an earlier element; dismissType holds the tag of what it removes, which
 * ActionType.getActionOrDismissType resolves, and it takes 0 ms.
 */
package com.fenvezo.player.data.action;

import com.google.gson.annotations.SerializedName;

/**
 * 消失 dismiss
 */
public class DismissAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "dismiss";

    @SerializedName(value = "dismiss_type")
    public String dismissType;

    public DismissAction() {
        super(JSON_ACTION_NAME);
    }

    @Override
    public int calcDuration() {
        return 0;
    }
}
