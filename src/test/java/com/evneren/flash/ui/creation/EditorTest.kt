package com.evneren.flash.ui.creation

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.ui.creation.editor.BaseEditFragment
import com.evneren.flash.ui.creation.editor.ComicEditorFragment
import com.evneren.flash.ui.creation.editor.EditorActivity
import com.evneren.flash.ui.creation.publish.PublishViewModel
import com.evneren.flash.ui.creation.view.BackgroundMusicPanel
import com.evneren.flash.ui.login.LoginActivity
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
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Paths

/**
 * The editor over a local image work, opened as the app opens it (AppRouter.openEditor): it shows the comic editor
 * with its tool tabs; the dub tab opens the record panel and its close button hides it again.
 */
@RunWith(RobolectricTestRunner::class)
class EditorTest {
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
    fun editorShowsTheComicEditorAndItsRecordPanel() {
        val host = Robolectric.buildActivity(LoginActivity::class.java).setup().get() as BaseActivity
        val creationRepo = ViewModelProvider(host, host.viewModelProviderFactory)
            .get(PublishViewModel::class.java).creationRepo
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "editor.jpg")
        FileOutputStream(picture).use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        val work = creationRepo.createImageWork(listOf(ImageData(Uri.fromFile(picture).toString(), 48, 64, picture.absolutePath)))
            .blockingFirst()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO")

        AppRouter.openEditor(host, work, 1)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, intent.component!!.className)
        val editor = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()

        val fragment = waitFor { editor.supportFragmentManager.findFragmentById(R.id.container) as? BaseEditFragment }
        assertTrue(fragment is ComicEditorFragment)
        val dubTab = waitFor { editor.findViewById<View>(R.id.audioRecordBtn) }
        assertNotNull("the tool tabs are not shown", dubTab)
        val panel = fragment!!.getAudioRecordPanel()!!
        assertEquals(View.GONE, panel.visibility)

        dubTab!!.performClick()
        assertNotNull("the record panel did not open", waitFor { if (panel.visibility == View.VISIBLE) true else null })
        panel.findViewById<View>(R.id.closePanelBtn).performClick()
        assertNotNull("the record panel did not close", waitFor(5_000) { if (!panel.shown) true else null })

        // The BGM tab shows the background music panel (editor_panel_bgm).
        editor.findViewById<View>(R.id.bgmSelectBtn).performClick()
        assertNotNull("the music panel did not open", waitFor {
            findPanel(editor.window.decorView)?.takeIf { it.shown && it.visibility == View.VISIBLE }
        })
    }

    private fun findPanel(view: View): BackgroundMusicPanel? = view as? BackgroundMusicPanel
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().mapNotNull { findPanel(group.getChildAt(it)) }.firstOrNull() }
}
