package com.fenvezo.player.util;

import android.text.TextUtils;

import com.fenvezo.player.data.CharacterEntityData;

public final class CharacterDataFixer {

    // Data without a version or a device gets its direction mirrored.
    public static void fixData(CharacterEntityData characterEntityData) {
        if (characterEntityData.getVersion() <= 0 || TextUtils.isEmpty(characterEntityData.getDevice())) {
            characterEntityData.turnToMirrorDirection();
        }
    }
}
