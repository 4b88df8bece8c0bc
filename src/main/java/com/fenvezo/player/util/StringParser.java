/*
 * Parses numbers and hex colors leniently. Empty or unparsable input gives 0, or the given default
 * for colors, so a real zero cannot be told apart from a failure.
 */
package com.fenvezo.player.util;

import android.graphics.Color;
import android.text.TextUtils;

public final class StringParser {

    public static int parseInt(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            AppLog.init();
        }
        return 0;
    }

    public static float parseFloat(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0.0f;
        }
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            AppLog.init();
        }
        return 0.0f;
    }

    /**
     * Reads RRGGBB or RRGGBBAA with an optional leading #, alpha last. "#FF8000" gives r 255, g
     * 128, b 0 and alpha 255, and "FF800080" adds alpha 128. Null, empty or short input throws
     * inside the try and returns defaultValue.
     */
    public static int parseColor(String str, int defaultValue) {
        try {
            if (str.charAt(0) == '#') {
                str = str.substring(1);
            }
            int r = Integer.valueOf(str.substring(0, 2), 16);
            int g = Integer.valueOf(str.substring(2, 4), 16);
            int b = Integer.valueOf(str.substring(4, 6), 16);
            int a = str.length() == 8 ? Integer.valueOf(str.substring(6, 8), 16) : 255;
            return Color.argb(a, r, g, b);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
