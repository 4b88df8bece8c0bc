/*
 * Maps a boolean install outcome to a launcher state: true finishes, false errors.
 */
package com.evneren.flash.ui.splash

import io.reactivex.functions.Function

object BooleanToResult: Function<Boolean, Int> {
    override fun apply(it: Boolean): Int = if (it) LauncherViewModel.STATE_FINISHED
                                            else LauncherViewModel.STATE_ERROR
}
