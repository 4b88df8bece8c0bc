package com.evneren.flash.ui.creation

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.ui.creation.publish.PreviewActivity
import com.evneren.flash.ui.creation.publish.PublishActivity
import com.evneren.flash.ui.creation.publish.PublishViewModel
import com.evneren.flash.ui.login.LoginActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Paths

/**
 * The works preview: on the publish screen a tap on a picture of the work opens the full-screen
 * preview with the work's pictures; its close button ends it.
 */
@RunWith(RobolectricTestRunner::class)
class PreviewTest {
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

    /**
     * Returns the block's first non-null value, idling the main looper before each try and
     * sleeping 20 ms after, or null once timeoutMs has passed.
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

    @Test
    fun tappedPictureOpensThePreviewOfTheWork() {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get() as BaseActivity
        val creationRepo = ViewModelProvider(screen, screen.viewModelProviderFactory)
            .get(PublishViewModel::class.java).creationRepo
        // Two separate files, preview1.jpg and preview2.jpg, give the work two pictures, and the
        // preview must show both.
        val pictures = (1..2).map { n ->
            val picture = File(RuntimeEnvironment.getApplication().cacheDir, "preview$n.jpg")
            FileOutputStream(picture).use {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            ImageData(Uri.fromFile(picture).toString(), 48, 64, picture.absolutePath)
        }
        val work = creationRepo.createImageWork(pictures).blockingFirst()

        // visible() attaches the activity's window, which the RecyclerView needs before it will
        // lay out and click its rows.
        val publish = Robolectric.buildActivity(
            PublishActivity::class.java,
            PublishActivity.createIntent(screen, work.workId, work.type, false)
        ).setup().visible().get()
        val images = publish.findViewById<RecyclerView>(R.id.selectionRecyclerView)
        val second = waitFor {
            // A manual measure and a 1080 by 300 layout make the RecyclerView create its rows. The
            // row whose tag equals pictures[1] is the second picture.
            images.measure(0, 0); images.layout(0, 0, 1080, 300)
            (0 until images.childCount).map { images.getChildAt(it) }.firstOrNull { it.tag == pictures[1] }
        } ?: throw AssertionError("the work's pictures are not shown")
        second.performClick()

        // The start is read at once with no polling, so the click has to start the preview
        // synchronously.
        val intent = shadowOf(publish).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, intent.component!!.className)
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()
        val list = waitFor {
            // The preview's first fragment holds a container; its first child, once present, is
            // the picture list.
            val page = preview.supportFragmentManager.fragments.firstOrNull()?.view
            page?.findViewById<LinearLayout>(R.id.container)?.let { if (it.childCount > 0) it.getChildAt(0) as RecyclerView else null }
        } ?: throw AssertionError("the preview shows no pictures")
        // The list holds both pictures of the work, not only the one tapped.
        assertEquals(2, list.adapter!!.itemCount)

        preview.findViewById<ImageView>(R.id.closePreviewBtn).performClick()
        // isFinishing is checked straight after the click, so close must call finish
        // synchronously.
        assertTrue(preview.isFinishing)
    }
}
