package com.evneren.flash.ui.emojidub

import android.os.Looper
import android.widget.ImageView
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer
import java.nio.file.Paths

/**
 * The emoji dub game opened through AppRouter.openDubGame: the room is loaded from the stand-in,
 * its members are split into the two halves and the first emoji is shown.
 */
@RunWith(RobolectricTestRunner::class)
class DubGameTest {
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

    private fun <T> waitFor(timeoutMs: Long = 20_000, value: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun openedRoomIsLoadedFromTheBackend() {
        val app = RuntimeEnvironment.getApplication()
        AppRouter.openDubGame(app, "7")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(DubGameActivity::class.java.name, intent.component!!.className)

        val game = Robolectric.buildActivity(DubGameActivity::class.java, intent).setup().get()
        val cover = waitFor { game.viewModel.titleImage.value }
        assertNotNull("the room's first emoji was not shown", cover)
        assertEquals("7", game.viewModel.roomId)
        assertEquals(1, game.viewModel.status.turn)
        val members = game.viewModel.firstHalfMembers.value!! + game.viewModel.secondHalfMembers.value!!
        assertTrue("the room has no members", members.isNotEmpty())
        assertNotNull(game.findViewById<ImageView>(R.id.titleImageView))
        // back is ignored in the game room
        game.onBackPressed()
        assertTrue(!game.isFinishing)
    }
}
