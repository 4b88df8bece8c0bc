/*
 * Maps the string type tag carried by each deserialized action onto a category constant, each
 * holding a display label and a default duration in milliseconds. parseType(String) compares the
 * tag with each action class's JSON_ACTION_NAME; parseType(BaseAction) and getActionOrDismissType
 * build on it, and the latter unwraps a dismiss action to the category it removes.
 * getPassEffectType and setPassEffectType read and write the pass_effect field that only the four
 * background action classes carry.
 */
package com.fenvezo.player.data.action;

import android.text.TextUtils;

import com.fenvezo.player.data.enums.PassEffectType;

public enum ActionType {
    Background("背景"),
    /**
     * Dialogue is the only constant given its own duration; every other constant gets 500 through
     * the one-argument constructor.
     */
    Dialogue("对话", 300),
    Subtitle("字幕"),
    Happening("事件"),
    Character("角色"),
    Music("音乐"),
    Sound("音效"),
    Pic("前景"),
    EFFECT("特效"),
    Dismiss("消失"),
    ChatUser("手机通讯"),
    ChatSys("系统通讯"),
    Video("视频");

    public final String label;
    /**
     * Default duration in milliseconds for the category; it is separate from the value each action
     * computes in calcDuration.
     */
    public final int duration;

    ActionType(String label, int duration) {
        this.label = label;
        this.duration = duration;
    }

    ActionType(String label) {
        this(label, 500);
    }

    /**
     * 根据 json 中 type 解析出具体的枚举类型，方便对比
     *
     * @param type json 中的 type
     * @return 具体的枚举类型
     */
    public static ActionType parseType(String type) {
        // Null or empty tags give null rather than throwing, so callers must null-check the
        // result.
        if (TextUtils.isEmpty(type)) {
            return null;
        }

        // Four distinct background tags all collapse into the single Background category.
        if (BgBlockAction.JSON_ACTION_NAME.equals(type)
                || BgColorAction.JSON_ACTION_NAME.equals(type)
                || BgDynamicAction.JSON_ACTION_NAME.equals(type)
                || BgImageAction.JSON_ACTION_NAME.equals(type)) {
            return Background;
        } else if (SubtitlesDialogueNAction.JSON_ACTION_NAME.equals(type)) {
            return ActionType.Subtitle;
        } else if (DialogueCharacterAction.JSON_ACTION_NAME.equals(type)
                || DialogueNarratorAction.JSON_ACTION_NAME.equals(type)) {
            return ActionType.Dialogue;
        } else if (HappeningCustomAction.JSON_ACTION_NAME.equals(type)
                || HappeningImageAction.JSON_ACTION_NAME.equals(type)
                || HappeningResAction.JSON_ACTION_NAME.equals(type)) {
            return ActionType.Happening;
        } else if (CharacterAction.JSON_ACTION_NAME.equals(type)) {
            return ActionType.Character;
        } else if (MusicAction.JSON_ACTION_NAME.equals(type)) {
            return ActionType.Music;
        } else if (SoundAction.JSON_ACTION_NAME.equals(type)) {
            return ActionType.Sound;
        } else if (PicResAction.JSON_ACTION_NAME.equals(type)) {
            return ActionType.Pic;
        } else if (PicEffectAction.JSON_ACTION_NAME.equals(type)){
            return ActionType.EFFECT;
        } else if (DismissAction.JSON_ACTION_NAME.equals(type)) {
            return ActionType.Dismiss;
        } else if (ChatSysAction.JSON_ACTION_NAME.equals(type)) {
            return ActionType.ChatSys;
        } else if (ChatUserAction.JSON_ACTION_NAME.equals(type)) {
            return ActionType.ChatUser;
        } else if (VideoAction.JSON_ACTION_NAME.equals(type)) {
            return ActionType.Video;
        }

        // Any tag not matched above yields null.
        return null;
    }

    public static ActionType parseType(BaseAction action) {
        if (action == null) {
            return null;
        }

        // Goes by the type string the action was constructed with, not by its Java class.
        return parseType(action.type);
    }

    /**
     * 获取 action 真正的类型 type（用于消失 {@link DismissAction}）。
     * @param action 可以是 Dismiss 消失。
     * @return 返回不是消失的，真正的类型。
     */
    public static ActionType getActionOrDismissType(BaseAction action) {
        // A null action, or one with an unknown tag, gives null here.
        ActionType type = parseType(action);
        if (type == null) {
            return null;
        }

        if (type == ActionType.Dismiss) {
            // A dismiss tag on an object that is not a DismissAction gives null; otherwise
            // dismissType is parsed in turn, so dismissing a dialogue_c action returns Dialogue
            // and an empty or unknown dismissType returns null.
            if (action instanceof DismissAction) {
                return parseType(((DismissAction) action).dismissType);
            }
            // 消失的类型不对
            return null;
        }

        return type;
    }

    /**
     * The instanceof checks give null for a null action or any non-background action; null also
     * comes back when a background action's passEffect is itself null.
     */
    public static PassEffectType getPassEffectType(BaseAction action) {
        if (action instanceof BgColorAction) {
            return ((BgColorAction) action).passEffect;
        } else if (action instanceof BgBlockAction) {
            return ((BgBlockAction) action).passEffect;
        } else if (action instanceof BgImageAction) {
            return ((BgImageAction) action).passEffect;
        } else if (action instanceof BgDynamicAction) {
            return ((BgDynamicAction) action).passEffect;
        }

        return null;
    }

    /**
     * Does nothing for null or for non-background actions.
     */
    public static void setPassEffectType(BaseAction action, PassEffectType effectType) {
        if (action instanceof BgColorAction) {
            ((BgColorAction) action).passEffect = effectType;
        } else if (action instanceof BgBlockAction) {
            ((BgBlockAction) action).passEffect = effectType;
        } else if (action instanceof BgImageAction) {
            ((BgImageAction) action).passEffect = effectType;
        } else if (action instanceof BgDynamicAction) {
            ((BgDynamicAction) action).passEffect = effectType;
        }
    }

    /**
     * Returns the constant name such as Dialogue, not the label; being final, no constant can
     * override it.
     */
    @Override
    public final String toString() {
        return super.toString();
    }
}
