package com.evneren.flash

import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
    fun launcherRegistersTheInstallAndOpensHomeWithTheFeed() {
        val screen = AppHost.launch()
        assertEquals("com.evneren.flash.ui.home.HomeActivity", screen.activity.javaClass.name)
        assertEquals(1, server.state().installCount())
        // The seed's zones as tabs, and its works on the recommend page.
        assertTrue(AppHost.texts(screen.activity).containsAll(listOf("推荐", "漫画", "Placeholder comic", "Placeholder picture post")))
    }
}
