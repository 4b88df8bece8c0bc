/*
 * Holds process-wide mutable values with no synchronization; they start over on each process
 * start.
 */
package com.evneren.flash.config

/**
 * App运行时的临时变量
 */
object AppState {
    var enabled = false

    var timeOffset = -1L

    var sessionId: String? = ""
}
