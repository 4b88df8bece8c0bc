/*
 * Copies a drawable resource id into a static field so library code can reference it through this
 * class.
 */
package com.evneren.lib.core;

import com.evneren.flash.R;

public final class ResIds {

    public static final class Drawables {
        public final static int lib_core_toast_bg;

        static {
            lib_core_toast_bg = R.drawable.lib_core_toast_bg;
        }
    }
}
