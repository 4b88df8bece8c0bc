/*
 * Turns one JSON object into the matching BaseAction subclass for Gson. deserialize reads the
 * "type" string, actionClass maps it to a class, and the context then fills that class from the
 * same JSON. Input it cannot place becomes null instead of an exception: input that is not an
 * object, has no type, or has an unknown type. An action list can therefore hold null entries,
 * which BaseScene.calcDuration skips.
 */
package com.fenvezo.player.data.serialize;

import com.fenvezo.player.data.action.BaseAction;
import com.fenvezo.player.data.action.BgBlockAction;
import com.fenvezo.player.data.action.BgColorAction;
import com.fenvezo.player.data.action.BgDynamicAction;
import com.fenvezo.player.data.action.BgImageAction;
import com.fenvezo.player.data.action.CharacterAction;
import com.fenvezo.player.data.action.ChatSysAction;
import com.fenvezo.player.data.action.ChatUserAction;
import com.fenvezo.player.data.action.DialogueCharacterAction;
import com.fenvezo.player.data.action.DialogueNarratorAction;
import com.fenvezo.player.data.action.DismissAction;
import com.fenvezo.player.data.action.HappeningCustomAction;
import com.fenvezo.player.data.action.HappeningImageAction;
import com.fenvezo.player.data.action.HappeningResAction;
import com.fenvezo.player.data.action.MusicAction;
import com.fenvezo.player.data.action.PicEffectAction;
import com.fenvezo.player.data.action.PicResAction;
import com.fenvezo.player.data.action.SoundAction;
import com.fenvezo.player.data.action.SubtitlesDialogueNAction;
import com.fenvezo.player.data.action.VideoAction;
import com.fenvezo.player.util.JsonGetters;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Picks the action class from the JSON "type" (each class's JSON_ACTION_NAME). An unknown or
 * missing type gives null.
 */
public class BaseActionDeserializer implements JsonDeserializer<BaseAction> {

    @Override
    public BaseAction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // JSON null, arrays and primitives all stop here and give null rather than throwing.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        // With the null default, a missing "type" reaches actionClass as null, and actionClass
        // returns null for it.
        Class<? extends BaseAction> actionClass = actionClass(JsonGetters.getString(json.getAsJsonObject(), "type", null));
        if (actionClass == null) {
            return null;
        }
        // The whole object, "type" included, is handed on with the concrete class, so fields that
        // only the subclass declares get filled.
        return context.deserialize(json, actionClass);
    }

    /**
     * Each new action class needs a case here, or its JSON comes back null. The constants must be
     * distinct compile-time constants, because Java rejects duplicate or non-constant case labels.
     */
    static Class<? extends BaseAction> actionClass(String type) {
        if (type == null) {
            return null;
        }
        // A switch on a String compares with equals, so the match is exact and case-sensitive.
        switch (type) {
            case BgBlockAction.JSON_ACTION_NAME:
                return BgBlockAction.class;
            case BgColorAction.JSON_ACTION_NAME:
                return BgColorAction.class;
            case BgDynamicAction.JSON_ACTION_NAME:
                return BgDynamicAction.class;
            case BgImageAction.JSON_ACTION_NAME:
                return BgImageAction.class;
            case CharacterAction.JSON_ACTION_NAME:
                return CharacterAction.class;
            case ChatSysAction.JSON_ACTION_NAME:
                return ChatSysAction.class;
            case ChatUserAction.JSON_ACTION_NAME:
                return ChatUserAction.class;
            case DialogueCharacterAction.JSON_ACTION_NAME:
                return DialogueCharacterAction.class;
            case DialogueNarratorAction.JSON_ACTION_NAME:
                return DialogueNarratorAction.class;
            case DismissAction.JSON_ACTION_NAME:
                return DismissAction.class;
            case HappeningCustomAction.JSON_ACTION_NAME:
                return HappeningCustomAction.class;
            case HappeningImageAction.JSON_ACTION_NAME:
                return HappeningImageAction.class;
            case HappeningResAction.JSON_ACTION_NAME:
                return HappeningResAction.class;
            case MusicAction.JSON_ACTION_NAME:
                return MusicAction.class;
            case PicEffectAction.JSON_ACTION_NAME:
                return PicEffectAction.class;
            case PicResAction.JSON_ACTION_NAME:
                return PicResAction.class;
            case SoundAction.JSON_ACTION_NAME:
                return SoundAction.class;
            case SubtitlesDialogueNAction.JSON_ACTION_NAME:
                return SubtitlesDialogueNAction.class;
            case VideoAction.JSON_ACTION_NAME:
                return VideoAction.class;
            // An unknown type is not an error; deserialize passes this null on as its result.
            default:
                return null;
        }
    }
}
