package com.evneren.flash.ui.creation

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.evneren.flash.R
import com.evneren.flash.model.FeedCateData
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.ui.creation.publish.PublishActivity
import com.evneren.flash.ui.creation.publish.PublishViewModel
import com.evneren.flash.ui.login.LoginActivity
import com.evneren.flash.ui.login.VerifyCodeActivity
import com.google.android.flexbox.FlexboxLayout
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
import standin.backend.QiniuUploadServer
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Paths

/**
 * Publishing a local image work: the publish screen loads the work and the stand-in's zones, the
 * title is entered and a zone picked, publish uploads the files to the Qiniu stand-in and stores
 * the work at the stand-in backend, where the zone's feed then shows it.
 */
@RunWith(RobolectricTestRunner::class)
class PublishTest {
    companion object {
        private const val MOBILE = "13800000002"
        /**
         * Both servers live for the whole class; the seed file sets the backend's starting data.
         */
        private val server = BackendServer(Paths.get("stubs/standin/backend/seed.json"))
        private val uploads = QiniuUploadServer()

        @BeforeClass @JvmStatic
        fun startServer() {
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", server.start(0).toString())
            uploads.start(0)
            // The upload host is set only after start, since url() gives the running server's
            // address.
            System.setProperty("qiniu.upload.host", uploads.url())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            // Properties are cleared once the servers stop, so later classes in the same JVM keep
            // no stale addresses.
            uploads.stop()
            server.stop()
            System.clearProperty("qiniu.upload.host")
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }

    /**
     * Idles the main looper, tries the block, sleeps 20 ms, and returns null after timeoutMs.
     */
    private fun <T> waitFor(timeoutMs: Long = 20_000, value: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /** Signs in by phone (login screen, then the code the stand-in sent) and returns the verify screen. */
    private fun signIn(): Activity {
        val loginScreen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = loginScreen.get()
        login.findViewById<EditText>(R.id.mobileEditText).setText(MOBILE)
        shadowOf(Looper.getMainLooper()).idle()
        login.findViewById<TextView>(R.id.sendSmsBtn).performClick()
        val intent = waitFor { shadowOf(login).nextStartedActivityForResult?.intent }
            ?: throw AssertionError("the verify screen was not started")
        val verifyScreen = Robolectric.buildActivity(VerifyCodeActivity::class.java, intent).setup()
        val verify = verifyScreen.get()
        // The code is read once without polling, so it must already be stored by the time the
        // verify screen is up.
        verify.findViewById<EditText>(R.id.editText).setText(server.state().lastSmsCode(MOBILE)!!)
        // The verify screen finishes once the code is accepted, which marks the sign-in as done.
        assertNotNull("not signed in", waitFor { if (verify.isFinishing) true else null })
        // both screens are left, as the system would pause them; their keyboard watchers let go
        verifyScreen.pause()
        loginScreen.pause()
        // The verify screen is paused, not destroyed, so it can still serve as the host for view
        // models.
        return verify
    }

    @Test
    fun publishedImageWorkIsStoredAndShowsInTheZoneFeed() {
        val screen = signIn() as BaseActivity
        val creationRepo = ViewModelProvider(screen, screen.viewModelProviderFactory)
            .get(PublishViewModel::class.java).creationRepo

        // a local picture, made into a work as the resource selector does
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "picked.jpg")
        FileOutputStream(picture).use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        val image = ImageData(Uri.fromFile(picture).toString(), 48, 64, picture.absolutePath)
        // Two works from the same picture; the second exists only to show that publishing the
        // first leaves its files alone.
        val work = creationRepo.createImageWork(listOf(image)).blockingFirst()
        val other = creationRepo.createImageWork(listOf(image)).blockingFirst()

        val publish = Robolectric.buildActivity(
            PublishActivity::class.java,
            PublishActivity.createIntent(screen, work.workId, work.type, false)
        ).setup().get()
        val zones = publish.findViewById<FlexboxLayout>(R.id.zoneListLayout)
        val zoneTag = waitFor { if (zones.childCount > 0) zones.getChildAt(0) else null }
            ?: throw AssertionError("the stand-in's zones were not shown")
        val zone = zoneTag.tag as FeedCateData
        // The click picks that zone; the title is what the stored entry is found by afterwards.
        zoneTag.performClick()
        publish.findViewById<EditText>(R.id.titleEditView).setText("第一张图")
        publish.findViewById<TextView>(R.id.publishBtn).performClick()

        // The limit is 30 s, because publishing both uploads files and stores the work before the
        // screen finishes.
        assertNotNull("publishing did not finish", waitFor(30_000) { if (publish.isFinishing) true else null })
        assertEquals(Activity.RESULT_OK, shadowOf(publish).resultCode)
        // The published work comes back as a FeedData parcel under "data".
        val published = shadowOf(publish).resultIntent.getParcelableExtra<FeedData>("data")
        assertNotNull(published)
        assertEquals("第一张图", published!!.title)

        val stored = server.state().feed(zone.id, null).firstOrNull { it.get("title").asString == "第一张图" }
        assertNotNull("the work is not in the zone's feed", stored)
        // The stored entry's obj_id must equal the id the app returned.
        assertEquals(published.id, stored!!.get("obj_id").asString)
        val cover = stored.get("title_image").asString
        assertTrue(cover, uploads.files().keys.any { cover.endsWith(it) })

        // publishing removes this work's local files only; another local work keeps its own
        assertNotNull(waitFor { creationRepo.getWorkDir(work.workId).list()?.takeIf { it.isEmpty() } })
        // The other work's data-<id>.json must still exist.
        assertTrue(File(creationRepo.getWorkDir(other.workId), "data-${other.workId}.json").exists())
    }
}
