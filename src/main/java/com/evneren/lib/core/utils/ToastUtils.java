/*
 * Shows short toasts from any thread: show(CharSequence) does the work, and the other entry points
 * resolve a resource or forward to it.
 */
package com.evneren.lib.core.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.evneren.lib.core.ResIds;
import com.evneren.lib.core.app.AppContext;

/** Short toasts on the application context, shown on the main thread; empty texts are not shown. */
public final class ToastUtils {

    /**
     * Handler on the main looper, used to move calls made from other threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Off the main thread the call reposts itself, so the toast is built and shown on the main
        // looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> show(text));
            return;
        }
        Application app = AppContext.getApplication();
        // Without an application context the text is dropped silently.
        if (app == null) {
            return;
        }
        Toast toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
        // Toast.getView can return null, so the custom background is set only when a view exists.
        if (toast.getView() != null) {
            toast.getView().setBackgroundResource(ResIds.Drawables.lib_core_toast_bg);
        }
        toast.show();
    }

    /**
     * The text resource is read through the application; an empty string is then dropped by show.
     */
    public static void show(int textRes) {
        Application app = AppContext.getApplication();
        if (app != null) {
            show(app.getText(textRes));
        }
    }

    /**
     * showShort, showToast and toast are aliases that forward to show unchanged.
     */
    public static void showShort(CharSequence text) {
        show(text);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void toast(CharSequence text) {
        show(text);
    }
}
