package com.evneren.flash.ui.home;

import cn.almenex.common.utils.connectionclass.ConnectionQuality;

/**
 * Translates a ConnectionQuality ordinal into a case number for a switch. The array is sized to
 * values().length, so every ordinal is a valid index.
 */
public final class NetworkQualitySwitchMap {

    // Maps each network quality constant to its switch case index.
    public static final int[] $SwitchMap$cn$almenex$common$utils$connectionclass$ConnectionQuality = new int[ConnectionQuality.values().length];

    static {
        // Case numbers start at 1. A constant not listed here keeps the default 0 and matches no
        // case; for example, GOOD maps to 3.
        $SwitchMap$cn$almenex$common$utils$connectionclass$ConnectionQuality[ConnectionQuality.POOR.ordinal()] = 1;
        $SwitchMap$cn$almenex$common$utils$connectionclass$ConnectionQuality[ConnectionQuality.MODERATE.ordinal()] = 2;
        $SwitchMap$cn$almenex$common$utils$connectionclass$ConnectionQuality[ConnectionQuality.GOOD.ordinal()] = 3;
        $SwitchMap$cn$almenex$common$utils$connectionclass$ConnectionQuality[ConnectionQuality.EXCELLENT.ordinal()] = 4;
        $SwitchMap$cn$almenex$common$utils$connectionclass$ConnectionQuality[ConnectionQuality.UNKNOWN.ordinal()] = 5;
    }
}
