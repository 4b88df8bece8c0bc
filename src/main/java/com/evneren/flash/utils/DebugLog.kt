/*
 * Holds a debug switch that is off by default; log takes a name and writes nothing.
 */
package com.evneren.flash.utils

object DebugLog {
	private var enabled: Boolean = false

	// Currently a no-op
	fun log(name: String){
		if (!enabled){
            return
        }
	}
}
