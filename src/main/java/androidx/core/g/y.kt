/*
 * Extensions that map a Boolean to a View visibility: a() hides with GONE, while b() hides with
 * INVISIBLE.
 */
@file:JvmName("y")

package androidx.core.g

import android.view.View

fun View.a(visible: Boolean) {
    val value = if (visible) {
        View.VISIBLE
    } else {
        View.GONE
    }
    visibility = value
}

fun View.b(invisible: Boolean) {
    val value = if (invisible) {
        View.INVISIBLE
    } else {
        View.VISIBLE
    }
    visibility = value
}
