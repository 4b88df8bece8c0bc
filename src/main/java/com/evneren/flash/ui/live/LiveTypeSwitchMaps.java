/*
 * Maps IM SDK enum constants to small case numbers in three int arrays indexed by ordinal. The
 * static initializer fills them once, before any switch reads them.
 */
package com.evneren.flash.ui.live;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupTipsType;

// Ordinal lookup tables for switches over the IM SDK enums.
public final class LiveTypeSwitchMaps {
    /**
     * Sized to the enum's constant count so any ordinal is a valid index; constants not set below
     * stay 0, which matches no case in a switch.
     */
    public static final int[] $SwitchMap$com$tencent$imsdk$TIMConversationType = new int[TIMConversationType.values().length];
    public static final int[] $SwitchMap$com$tencent$imsdk$TIMElemType;
    public static final int[] $SwitchMap$com$tencent$imsdk$TIMGroupTipsType;

    static {
        $SwitchMap$com$tencent$imsdk$TIMConversationType[TIMConversationType.Group.ordinal()] = 1;
        $SwitchMap$com$tencent$imsdk$TIMConversationType[TIMConversationType.C2C.ordinal()] = 2;
        // The other two arrays are created in the static block rather than at declaration, and
        // each final field is assigned exactly once.
        $SwitchMap$com$tencent$imsdk$TIMElemType = new int[TIMElemType.values().length];
        $SwitchMap$com$tencent$imsdk$TIMElemType[TIMElemType.Custom.ordinal()] = 1;
        $SwitchMap$com$tencent$imsdk$TIMGroupTipsType = new int[TIMGroupTipsType.values().length];
        // For example, a Join tip looks up index Join.ordinal() and finds 1, Quit finds 2 and Kick
        // finds 3.
        $SwitchMap$com$tencent$imsdk$TIMGroupTipsType[TIMGroupTipsType.Join.ordinal()] = 1;
        $SwitchMap$com$tencent$imsdk$TIMGroupTipsType[TIMGroupTipsType.Quit.ordinal()] = 2;
        $SwitchMap$com$tencent$imsdk$TIMGroupTipsType[TIMGroupTipsType.Kick.ordinal()] = 3;
    }
}
