package com.evneren.flash

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.BackendServer
import java.nio.file.Paths

/**
 * The README's start command: starts the stand-in backend, points the app's http proxy and its IM SDK at it,
 * starts the app as a phone would and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = BackendServer(Paths.get("stubs/standin/backend/seed.json"))
        System.setProperty("http.proxyHost", "127.0.0.1")
        val port = server.start(0)
        System.setProperty("http.proxyPort", port.toString())
        System.setProperty("tim.server", "http://127.0.0.1:$port")
        try {
            val screen = AppHost.launch()
            println("Activity: ${screen.activity.javaClass.name}")
            AppHost.texts(screen.activity).forEach { println("  text: $it") }
            screen.next?.let { println("Started, not in the build yet: ${it.component?.className}") }
        } finally {
            server.stop()
        }
    }
}
