package com.evneren.flash

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.BackendServer
import standin.backend.QiniuUploadServer
import java.nio.file.Paths

/**
 * The README's start command: starts the stand-in backend and upload host, points the app's http proxy, its IM SDK and its uploads at them,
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
        val uploads = QiniuUploadServer()
        uploads.start(0)
        System.setProperty("qiniu.upload.host", uploads.url())
        server.serveUploads(uploads)
        try {
            val screen = AppHost.launch()
            println("Activity: ${screen.activity.javaClass.name}")
            AppHost.texts(screen.activity).forEach { println("  text: $it") }
            screen.next?.let { println("Started, not in the build yet: ${it.component?.className}") }
        } finally {
            uploads.stop()
            server.stop()
        }
    }
}
