package com.evneren.flash

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part of a phone under Robolectric: starts the manifest's launcher activity (the
 * application is created first by Robolectric), drives the main looper and opens each activity
 * that the app starts, until [stop] takes a started intent, the front activity has stayed for
 * [settleMs], or [timeoutMs] passes.
 */
object AppHost {

    class Screen(val activity: Activity, val next: Intent?)

    fun launch(timeoutMs: Long = 20_000, settleMs: Long = 3_000, stop: (Intent) -> Boolean = { false }): Screen {
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(main, 0).first().activityInfo.name
        var front = open(main.setClassName(app, launcher))!!
        var since = System.currentTimeMillis()
        val end = since + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                if (stop(next)) return Screen(front, next)
                front = open(next) ?: return Screen(front, next)
                since = System.currentTimeMillis()
            } else if (!front.isFinishing && System.currentTimeMillis() - since > settleMs) {
                return Screen(front, null)
            } else {
                Thread.sleep(20)
            }
        }
        return Screen(front, null)
    }

    /** Null when the started class is not in the app. */
    private fun open(intent: Intent): Activity? {
        val type = try {
            @Suppress("UNCHECKED_CAST")
            Class.forName(intent.component!!.className) as Class<Activity>
        } catch (e: ClassNotFoundException) {
            return null
        }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The texts that the activity shows, in view order. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }
}
