/*
 * Reads the default display's metrics once when the class loads and converts density-independent
 * pixels to pixels with them, so an Application from AppContext must be available by then.
 */
package com.evneren.lib.core.app;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DisplayUtils {
    private static final DisplayMetrics displayMetrics;

    static {
        displayMetrics = new DisplayMetrics();
        final Application app = AppContext.getApplication();
        final WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
    }

    public static int dpToPx(float dpValue) {
        final float scale = displayMetrics.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0/3.0）
        // Adding 0.5 before truncation rounds positive results to nearest: 3 dp at density 1.5
        // gives 4.5, plus 0.5 is 5.0, so 5 pixels.
        return (int) (dpValue * scale + 0.5f);
    }
}
