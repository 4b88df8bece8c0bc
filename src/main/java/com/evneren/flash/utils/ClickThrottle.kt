/*
 * Debounces clicks: isWithinInterval returns true, meaning reject, until intervalMillis has passed
 * since the last accepted call; the shared instance uses 500 ms.
 */
package com.evneren.flash.utils

class ClickThrottle(private val intervalMillis: Long) {
	companion object {
		val instance: ClickThrottle
			get() = defaultInstance

		private val defaultInstance: ClickThrottle =
			ClickThrottle(500L)
	}

	var lastClickTime: Long = 0

	fun isWithinInterval(): Boolean {
		val currentTime = System.currentTimeMillis()
		// Example at 500 ms: after a click is accepted at 1000, a call at 1300 returns true and
		// keeps 1000, and a call at 1500 returns false and stores 1500.
		return if (currentTime - lastClickTime < intervalMillis) {
			true
		} else {
			lastClickTime = currentTime
			false
		}
	}
}
