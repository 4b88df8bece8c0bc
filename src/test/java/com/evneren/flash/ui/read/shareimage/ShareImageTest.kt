/*
 * Runs ShareImageActivity under Robolectric against a BackendServer loaded from a seed file, with
 * the JVM's HTTP proxy properties pointed at it for the whole class. The test parses the first
 * feed entry that has a user_info object into FeedData and starts the screen through
 * ShareImageActivity.start. It then builds the activity from the intent Robolectric recorded and
 * expects the screen to stay open and list the share and cancel texts.
 */
package com.evneren.flash.ui.read.shareimage

import android.os.Looper
import com.evneren.flash.AppHost
import com.evneren.flash.R
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.ImageData
import com.google.gson.Gson
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The share poster screen opened the way the reader opens it, for a work of the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class ShareImageTest {
    companion object {
        private val server = BackendServer(Paths.get("stubs/standin/backend/seed.json"))

        @BeforeClass @JvmStatic
        fun startServer() {
            System.setProperty("http.proxyHost", "127.0.0.1")
            // The value start returns becomes the proxy port, so HTTP requests that honour these
            // properties reach this server.
            System.setProperty("http.proxyPort", server.start(0).toString())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            // Clearing both properties keeps later test classes in the same JVM from sending
            // requests to the stopped server.
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }

    @Test
    fun startShowsTheShareChannelsForTheWorksImage() {
        // first throws if no entry has user_info, so the seed needs at least one work with an
        // author.
        val work = Gson().fromJson(server.state().feed(null, null).first { it.has("user_info") }, FeedData::class.java)
        val image = ImageData(work.image ?: "", work.height, work.width)
        val app = RuntimeEnvironment.getApplication()
        ShareImageActivity.start(app, image, work)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ShareImageActivity::class.java.name, intent.component?.className)
        assertEquals(work.id, intent.getStringExtra("obj_id"))
        val screen = Robolectric.buildActivity(ShareImageActivity::class.java, intent).setup().get()
        // Runs work posted to the main looper during setup before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle()
        // With image, author and work given, the screen stays and offers the channels and cancel.
        assertFalse(screen.isFinishing)
        val texts = AppHost.texts(screen)
        assertTrue(texts.containsAll(listOf(app.getString(R.string.read_share_weixin), app.getString(R.string.read_share_qq),
            app.getString(R.string.read_cancel))))
        screen.findViewById<android.view.View>(R.id.btnCancel).performClick()
        assertTrue(screen.isFinishing)
    }
}
