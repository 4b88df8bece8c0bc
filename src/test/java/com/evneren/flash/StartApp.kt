package com.evneren.flash

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start command: starts the app as a phone would and prints the screen it reaches. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        var last: Any? = null
        var stableSince = 0L
        val screen = AppHost.launch { front ->
            if (front !== last || front.isFinishing) { last = front; stableSince = System.currentTimeMillis() }
            !front.isFinishing && System.currentTimeMillis() - stableSince > 3000
        }
        println("Activity: ${screen.javaClass.name}")
        AppHost.texts(screen).forEach { println("  text: $it") }
    }
}
