package com.evneren.flash

import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.BackendServer
import java.nio.file.Paths

/** The app's start, from the launcher, against the stand-in backend reached as the app's proxy. */
@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    companion object {
        private val server = BackendServer(Paths.get("stubs/standin/backend/seed.json"))

        @BeforeClass @JvmStatic
        fun startServer() {
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", server.start(0).toString())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }

    @Test
    fun launcherRegistersTheInstallAndOpensHome() {
        val screen = AppHost.launch { it.component?.className == "com.evneren.flash.ui.home.HomeActivity" }
        assertEquals("com.evneren.flash.ui.home.HomeActivity", screen.next?.component?.className)
        assertEquals(1, server.state().installCount())
    }
}
