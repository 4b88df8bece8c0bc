package com.evneren.flash.ui.read.v3

import android.os.Looper
import com.evneren.flash.AppHost
import com.evneren.flash.config.AppRouter
import com.evneren.flash.model.feed.FeedData
import com.google.gson.Gson
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer
import java.nio.file.Paths

/** The v3 reader opened the way the app opens a work, showing a work of the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class V3ReadTest {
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

    private fun <T> waitFor(timeoutMs: Long = 15_000, value: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun startV3ReadShowsTheWork() {
        val work = Gson().fromJson(server.state().feed(null, null).first(), FeedData::class.java)
        val app = RuntimeEnvironment.getApplication()
        AppRouter.startV3Read(app, work)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(V3ReadActivity::class.java.name, intent.component?.className)
        val reader = Robolectric.buildActivity(V3ReadActivity::class.java, intent).setup().get()
        val shown = waitFor { AppHost.texts(reader).firstOrNull { it == work.title } }
        assertEquals(work.title, shown)
    }
}
