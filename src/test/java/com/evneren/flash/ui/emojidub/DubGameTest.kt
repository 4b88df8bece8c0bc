package com.evneren.flash.ui.emojidub

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evneren.flash.AppHost
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.misc.MiscTestSupport
import com.evneren.flash.ui.live.ImState
import com.evneren.flash.ui.splash.LauncherViewModel
import com.evneren.flash.ui.web.FixedWebView
import com.evneren.flash.ui.web.WebInterface
import com.evneren.flash.ui.web.WebViewActivity
import com.evneren.flash.utils.UriDispatcher
import com.google.gson.JsonObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import standin.backend.BackendServer
import standin.backend.QiniuUploadServer
import java.nio.file.Paths

/**
 * The emoji dub game opened through AppRouter.openDubGame: the room is loaded from the stand-in,
 * its members are split into the two halves and the first emoji is shown. A signed-in player
 * joins the room's IM group (the IM server stand-in), grabs the emoji, records a take, likes it
 * while it plays and is led out at the game's end; the dub job then makes the video, uploads it
 * and publishes it as a work linked to the room.
 */
@RunWith(RobolectricTestRunner::class)
class DubGameTest {
    companion object {
        private const val MOBILE = "13800000003"
        private val server = BackendServer(Paths.get("stubs/standin/backend/seed.json"))
        private val uploads = QiniuUploadServer()

        @BeforeClass @JvmStatic
        fun startServer() {
            val port = server.start(0)
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", port.toString())
            System.setProperty("tim.server", "http://127.0.0.1:$port")
            uploads.start(0)
            System.setProperty("qiniu.upload.host", uploads.url())
            server.serveUploads(uploads)
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            uploads.stop()
            server.stop()
            System.clearProperty("qiniu.upload.host")
            System.clearProperty("tim.server")
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }

    /** The game screens opened: they are closed after each test, so their rooms let go of the IM. */
    private val games = ArrayList<ActivityController<DubGameActivity>>()

    @Before
    fun forgetIM() = ImState.forget()

    /**
     * Besides the games, the app state a real phone would drop with the process is cleared (as in
     * ReadOpenTest): the launcher's "main started" and the dispatch pause of the home screen, still
     * open here, so a later test starts the app from the launcher again.
     */
    @After
    fun leaveGames() {
        games.forEach { it.pause().stop().destroy() }
        ImState.forget()
        ShadowAudioRecord.clearSource()
        LauncherViewModel::class.java.getDeclaredField("mainStarted").apply {
            isAccessible = true
            setBoolean(null, false)
        }
        UriDispatcher.resumeDispatch()
    }

    private fun openGame(intent: Intent): DubGameActivity {
        return Robolectric.buildActivity(DubGameActivity::class.java, intent).also { games.add(it) }.setup().get()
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

        val game = openGame(intent)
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

    /** The first record of the stand-in's [kind] that matches, read while its routes do not add. */
    private fun record(kind: String, match: (JsonObject) -> Boolean): JsonObject? {
        val state = server.state()
        return synchronized(state) { state.records(kind).firstOrNull(match) }
    }

    @Test
    fun aRoundIsPlayedToTheDubVideosUpload() {
        AppHost.launch()
        val app = RuntimeEnvironment.getApplication()
        // the dub home page: it starts the IM through the JS bridge and has the player sign in
        AppRouter.openWebView(app, "http://www.studio.example")
        val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val bridge = shadowOf(page.findViewById<FixedWebView>(R.id.webView).view).getJavascriptInterface("Android") as WebInterface
        bridge.invoke("IM_init", "1", "{}")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, MOBILE))
        // the microphone: a tone, at the pace it is spoken
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            var n = 0
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = (8000 * Math.sin(n++ * 2 * Math.PI * 440 / 44100)).toInt().toShort()
                Thread.sleep(sizeInShorts * 1000L / 44100)
                return sizeInShorts
            }
        })
        // the page opens the room it matched
        bridge.openDubGame("21")
        val intent = waitFor {
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == DubGameActivity::class.java.name }
        } ?: throw AssertionError("the game was not opened")
        val game = openGame(intent)
        val uid = game.viewModel.getUserId()
        // a message the page sends to a group goes to that group's members
        server.state().im.join("watcher", "lobby")
        bridge.invoke("IM_sendGroupMessage", "2", """{"groupId":"lobby","type":"hello","":"","data":{"n":1}}""")
        assertNotNull("the page's group message did not reach the group", waitFor {
            server.state().im.poll("watcher", 0).getAsJsonArray("msgs").firstOrNull { it.asJsonObject.get("peer").asString == "lobby" }
        })

        // joining the room's group starts the game: the first emoji is up for grabs
        val grab = game.findViewById<View>(R.id.grabButton)
        assertNotNull("the grab button was not shown", waitFor { if (grab.isShown) true else null })
        grab.performClick()
        // the grab is won: after a short wait the take is recorded, stopped by the player
        assertNotNull("recording did not start", waitFor { if (game.findViewById<View>(R.id.recordLayout).isShown) true else null })
        waitFor { if (game.viewModel.recordingVolume.value ?: 0f >= 0.1f) true else null }
        game.findViewById<View>(R.id.stopRecordButton).performClick()
        // the take is uploaded and played to the room, where it gets two likes
        val like = game.findViewById<View>(R.id.likeButton)
        assertNotNull("the dub was not played", waitFor { if (like.isShown) true else null })
        assertEquals("Cedar的配音", game.findViewById<TextView>(R.id.gameStateView).text.toString())
        like.performClick()
        like.performClick()
        val sent = waitFor {
            record("dub_audios") { it.get("room_id").asString == "21" && it.get("like_num").asInt == 2 }
        }
        assertNotNull("the likes did not reach the dub", sent)
        assertEquals(uid, sent!!.get("uid").asString)
        assertTrue(sent.get("duration").asLong >= 1000)
        assertTrue("the take was not uploaded", uploads.files().containsKey(sent.get("voice_url").asString))
        assertTrue("the take was not uploaded as MP3", sent.get("voice_url").asString.endsWith(".mp3"))

        // the other emojis are not grabbed: the game ends and the player is led out of the room
        assertNotNull("the room was not left at the game's end", waitFor(40_000) { if (game.isFinishing) true else null })

        // the dub job makes the video of the take, uploads it and publishes it as the room's work
        val work = waitFor(60_000) { record("dub_works") { it.get("room_id").asString == "21" } }
        assertNotNull("the dub video was not published", work)
        assertEquals(uid, work!!.get("user_id").asString)
        assertTrue(uploads.files().keys.any { it.startsWith("user/$uid/dub_game/21-") && it.endsWith(".mp4") })
    }
}
