package com.evneren.flash.ui.creation

import android.content.DialogInterface
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.misc.MiscTestSupport
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.ui.creation.editor.BaseEditFragment
import com.evneren.flash.ui.creation.editor.ComicEditorFragment
import com.evneren.flash.ui.creation.editor.EditorActivity
import com.evneren.flash.ui.creation.editor.EditorViewModel
import com.evneren.flash.ui.creation.publish.PublishActivity
import com.evneren.flash.ui.creation.publish.PublishViewModel
import com.evneren.flash.ui.creation.view.BackgroundMusicPanel
import com.evneren.flash.ui.login.LoginActivity
import com.evneren.flash.ui.login.VerifyCodeActivity
import org.joor.Reflect
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendServer
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Paths
import java.time.Duration
import kotlin.math.PI
import kotlin.math.sin

/**
 * The editor over a local image work, opened as the app opens it (AppRouter.openEditor): it shows the comic editor
 * with its tool tabs; the dub tab opens the record panel and its close button hides it again.
 */
@RunWith(RobolectricTestRunner::class)
class EditorTest {
    /**
     * The server is shared by all tests of the class; the seed file sets the data it starts from.
     */
    companion object {
        private const val MOBILE = "13800000002"
        private val server = BackendServer(Paths.get("stubs/standin/backend/seed.json"))

        @BeforeClass @JvmStatic
        fun startServer() {
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", server.start(0).toString())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            // The proxy properties are cleared after the stop, so later classes in the same JVM do
            // not proxy to a closed port.
            server.stop()
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }

    /**
     * Null until openEditor runs; kept so a test can walk the editor through lifecycle steps
     * afterwards.
     */
    private var editorScreen: ActivityController<EditorActivity>? = null

    /** idleMs: how far the main looper's clock moves on each turn (for delayed posts such as the countdown). */
    private fun <T> waitFor(timeoutMs: Long = 20_000, idleMs: Long = 0, value: () -> T?): T? {
        // The deadline is wall-clock time, separate from the looper's own clock. With idleMs at
        // 100, every turn moves the looper 100 ms, so a 1 s delayed post fires after about 10
        // turns.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // With idleMs at 0, only tasks already due run; posts delayed past the looper's
            // current time stay queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idleMs))
            value()?.let { return it }
            // The sleep lets background threads, such as network and recording, post their results
            // before the next try.
            Thread.sleep(20)
        }
        return null
    }

    /**
     * Signed in (the music list needs it), the editor over a new local image work, opened through
     * AppRouter.openEditor; its fragment shown. Without [microphone] the app has no leave to record.
     */
    private fun openEditor(microphone: Boolean = true): Pair<EditorActivity, BaseEditFragment> {
        // LoginActivity serves both as the sign-in screen and as the host from which AppRouter
        // later opens the editor.
        val hostScreen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val host = hostScreen.get() as BaseActivity
        host.findViewById<EditText>(R.id.mobileEditText).setText(MOBILE)
        shadowOf(Looper.getMainLooper()).idle()
        host.findViewById<TextView>(R.id.sendSmsBtn).performClick()
        val verifyIntent = waitFor { shadowOf(host).nextStartedActivityForResult?.intent }
            ?: throw AssertionError("the verify screen was not started")
        val verifyScreen = Robolectric.buildActivity(VerifyCodeActivity::class.java, verifyIntent).setup()
        val verify = verifyScreen.get()
        // The code is polled for, since the send request may still be under way. Entering it
        // completes the sign-in with no further tap.
        verify.findViewById<EditText>(R.id.editText).setText(waitFor { server.state().lastSmsCode(MOBILE) }!!)
        assertNotNull("not signed in", waitFor { if (verify.isFinishing) true else null })
        verifyScreen.pause()
        // The PublishViewModel is fetched only for its creationRepo, which makes the local work.
        val creationRepo = ViewModelProvider(host, host.viewModelProviderFactory)
            .get(PublishViewModel::class.java).creationRepo
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "editor.jpg")
        FileOutputStream(picture).use {
            // A real, decodable 64 by 48 JPEG is written, so the editor has an actual picture to
            // load.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // blockingFirst waits for the first work the repository emits, so the work exists before
        // the editor opens.
        val work = creationRepo.createImageWork(listOf(ImageData(Uri.fromFile(picture).toString(), 48, 64, picture.absolutePath)))
            .blockingFirst()
        // Without this grant the editor takes the refused-permission path that
        // theMicrophoneGrantedInTheSettingsStartsTheEditor drives.
        if (microphone) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO")

        // AppRouter only starts an intent on the host. Robolectric records it, and the editor is
        // built from that recorded intent below.
        AppRouter.openEditor(host, work, 1)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, intent.component!!.className)
        // the editor covers the sign-in screens, which the system pauses; their keyboard watchers let go
        hostScreen.pause()
        // setup() takes the editor through create, start, resume and visible; the controller is
        // kept for later pause and restart calls.
        editorScreen = Robolectric.buildActivity(EditorActivity::class.java, intent).setup()
        val editor = editorScreen!!.get()

        // The edit fragment arrives in the container asynchronously, so it is polled for rather
        // than read once.
        val fragment = waitFor { editor.supportFragmentManager.findFragmentById(R.id.container) as? BaseEditFragment }
        return editor to fragment!!
    }

    @Test
    fun editorShowsTheComicEditorAndItsRecordPanel() {
        val (editor, fragment) = openEditor()
        assertTrue(fragment is ComicEditorFragment)
        // The dub tab is polled for, because the tool tabs show after the fragment's view is
        // built.
        val dubTab = waitFor { editor.findViewById<View>(R.id.audioRecordBtn) }
        assertNotNull("the tool tabs are not shown", dubTab)
        val panel = fragment.getAudioRecordPanel()!!
        // The record panel starts hidden, as GONE.
        assertEquals(View.GONE, panel.visibility)

        dubTab!!.performClick()
        assertNotNull("the record panel did not open", waitFor { if (panel.visibility == View.VISIBLE) true else null })
        panel.findViewById<View>(R.id.closePanelBtn).performClick()
        // Closing is checked on the panel's shown flag rather than its visibility, within a 5 s
        // limit.
        assertNotNull("the record panel did not close", waitFor(5_000) { if (!panel.shown) true else null })

        // The BGM tab shows the background music panel (editor_panel_bgm); a track picked there is downloaded
        // from the stand-in.
        editor.findViewById<View>(R.id.bgmSelectBtn).performClick()
        val bgmPanel = waitFor {
            // The music panel is searched for through the whole window's views. It counts as open
            // only when it is both shown and VISIBLE.
            findPanel(editor.window.decorView)?.takeIf { it.shown && it.visibility == View.VISIBLE }
        } ?: throw AssertionError("the music panel did not open")
        // layOut runs a layout pass each turn so the grid creates its rows; the row is found by
        // its exact text.
        val track = waitFor { MiscTestSupport.layOut(editor); findListItem(bgmPanel, "轻快") }
            ?: throw AssertionError("the music list is not shown")
        // performItemClick with the row's child index acts as a tap, so the adapter's item
        // listener gets that position.
        track.first.performItemClick(track.second, track.first.indexOfChild(track.second), 0)
        // The picked track plays as heard, at its real length (1.mp3: 79 frames of 576 samples at 22050 Hz).
        val preview = waitFor { Reflect.on(bgmPanel).get<MediaPlayer?>("mediaPlayer")?.takeIf { it.isPlaying } }
            ?: throw AssertionError("the track does not play")
        // The panel's private mediaPlayer field is read by reflection. 79 frames times 576 samples
        // gives 45504 samples, and 45504 / 22050 Hz is about 2063.7 ms, reported as 2063.
        assertEquals(2063, preview.duration)
        bgmPanel.findViewById<View>(R.id.confirmPanelBtn).performClick()
        // Confirming hands the track to EditorViewModel. Its bgmPathData is polled until a path
        // appears, and a non-empty file shows that bytes arrived.
        val viewModel = ViewModelProvider(editor, editor.viewModelProviderFactory)[EditorViewModel::class.java]
        val bgm = waitFor { viewModel.bgmPathData.value } ?: throw AssertionError("the track was not downloaded")
        assertTrue(File(bgm).length() > 0)
    }

    @Test
    fun theMicrophoneGrantedInTheSettingsStartsTheEditor() {
        // Without the grant, opening the editor ends in the refused dialog handled below.
        val (editor, _) = openEditor(microphone = false)
        val viewModel = ViewModelProvider(editor, editor.viewModelProviderFactory)[EditorViewModel::class.java]
        // refused for good: the dialog leads to the app's settings, where the user grants it
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button leads to the app details settings; idling runs the click's posted
        // work before the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(editor).nextStartedActivity.action)
        // startRequested is private and read by reflection; it stays false while the permission is
        // missing.
        assertFalse(Reflect.on(viewModel).get<Boolean>("startRequested"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO")
        // The lifecycle is walked as it would be on coming back from settings. The permission is
        // re-checked on that path and the start is requested then.
        editorScreen!!.pause().stop().restart().start().resume()
        assertTrue("the editor did not start once back", Reflect.on(viewModel).get<Boolean>("startRequested"))
    }

    @Test
    fun aRecordedTakeIsSavedThroughTheAudioStandIn() {
        // The microphone: a 440 Hz tone, delivered as fast as it would be recorded.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // n counts samples across reads, so the sine continues between buffers without a jump.
            var n = 0
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                for (i in 0 until sizeInShorts) {
                    // Sample n of a 440 Hz sine at 44100 Hz with amplitude 8000. For n = 25:
                    // 2π·440·25/44100 ≈ 1.567 rad, and sin of that ≈ 1.0, giving about 8000, the
                    // first peak.
                    audioData[offsetInShorts + i] = (8000 * sin(2 * PI * 440 * n++ / 44100)).toInt().toShort()
                }
                // Sleeping for the buffer's length keeps delivery at recording pace: 4410 shorts
                // sleep 100 ms.
                Thread.sleep(sizeInShorts * 1000L / 44100)
                // Every requested short is filled, so the recorder never sees a short read.
                return sizeInShorts
            }
        })
        val (editor, fragment) = openEditor()
        val viewModel = ViewModelProvider(editor, editor.viewModelProviderFactory)[EditorViewModel::class.java]
        editor.findViewById<View>(R.id.audioRecordBtn).performClick()
        val panel = fragment.getAudioRecordPanel()!!
        val recordBtn = panel.findViewById<View>(R.id.recordBtn)
        // Waits for the panel to show and the record button to be enabled. The result is not
        // asserted, so a timeout surfaces at the take assertions.
        waitFor { if (panel.visibility == View.VISIBLE && recordBtn.isEnabled) true else null }

        // Two takes: the first after the countdown; saving merges them.
        for (take in 1..2) {
            recordBtn.performClick()
            // idleMs of 100 moves the looper clock so the countdown's delayed posts fire; the
            // button turns activated while recording.
            assertNotNull("take $take did not start", waitFor(idleMs = 100) { if (recordBtn.isActivated) true else null })
            // About 400 ms of tone at real pace, roughly 17640 samples or 35280 bytes per take.
            Thread.sleep(400)
            recordBtn.performClick()
            // saved once the recorder is idle again (it takes a new start only then, as the button does)
            assertNotNull("take $take was not saved", waitFor {
                // Each take adds one section. Waiting for the recorder to be idle as well keeps
                // the next click from arriving before it can take a new start.
                viewModel.recorder!!.takeIf { it.sections.size == take && it.recorder.isIdle() }
            })
        }
        // Confirming merges the sections into one WAV file, whose path then appears in audioFile.
        panel.findViewById<View>(R.id.confirmPanelBtn).performClick()
        val wav = File(waitFor { viewModel.audioFile } ?: throw AssertionError("the takes were not saved"))
        val header = wav.readBytes()
        assertEquals("RIFF", String(header, 0, 4))
        // In a 44-byte WAV header the data chunk size sits at byte 40, little-endian. It must
        // equal the file length minus the header.
        val dataBytes = ByteBuffer.wrap(header, 40, 4).order(ByteOrder.LITTLE_ENDIAN).int
        assertEquals(wav.length() - 44, dataBytes.toLong())
        // 44100 Hz, 16-bit mono: 88200 bytes a second, as long as the two takes together
        assertTrue(Math.abs(viewModel.audioDuration - dataBytes * 1000L / 88200) <= 2)

        // Next: the take is encoded to MP3 and publishing opens.
        editor.findViewById<View>(R.id.nextButton).performClick()
        assertNotNull("publishing did not open", waitFor {
            // generateSequence drains the recorded starts up to the first null, passing any other
            // activity started before publishing.
            generateSequence { shadowOf(editor).nextStartedActivityForResult }
                .firstOrNull { it.intent.component!!.className == PublishActivity::class.java.name }
        })
        val mp3 = File(viewModel.worksInfo.audioFile!!)
        assertTrue(mp3.name.endsWith(".mp3") && mp3.length() > 0)
        // A first byte of 0xFF is the start of an MPEG frame sync, so the file opens with an audio
        // frame.
        assertEquals(0xFF, mp3.readBytes()[0].toInt() and 0xFF)
    }

    @After
    fun clearMicrophone() {
        // The microphone source is static, so it is reset to keep the tone out of later tests.
        ShadowAudioRecord.clearSource()
    }

    /** The list (grid) and its row that shows [text]. */
    private fun findListItem(view: View, text: String): Pair<AdapterView<*>, View>? {
        if (view is AdapterView<*>) {
            // Only rows currently laid out as children are searched; a row scrolled out of view is
            // not found.
            return (0 until view.childCount).map { view.getChildAt(it) }.firstOrNull { hasText(it, text) }?.let { view to it }
        }
        // Depth-first over children; the first list that holds a matching row wins.
        return (view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().mapNotNull { findListItem(group.getChildAt(it), text) }.firstOrNull() }
    }

    /**
     * True when the view, or any view below it, is a TextView whose text equals the given text
     * exactly.
     */
    private fun hasText(view: View, text: String): Boolean = (view is TextView && view.text == text) ||
        (view is ViewGroup && (0 until view.childCount).any { hasText(view.getChildAt(it), text) })

    /**
     * The first BackgroundMusicPanel found in a depth-first walk, with the view itself checked
     * before its children.
     */
    private fun findPanel(view: View): BackgroundMusicPanel? = view as? BackgroundMusicPanel
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().mapNotNull { findPanel(group.getChildAt(it)) }.firstOrNull() }
}
