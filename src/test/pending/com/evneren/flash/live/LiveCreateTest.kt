package com.evneren.flash.live

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evneren.flash.R
import com.evneren.flash.model.live.LiveCreationForm
import com.evneren.flash.model.live.LiveInfo
import com.evneren.flash.ui.live.host.create.LiveCreateFragment
import com.evneren.flash.ui.live.host.create.LiveCreateViewModel
import com.evneren.flash.ui.login.LoginActivity
import com.evneren.flash.ui.login.VerifyCodeActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer
import standin.backend.LiveHostRoutes
import java.nio.file.Paths

/** Holds the create screen as ResSelectorActivity's live tab does, with the app's fragment injector. */
class LiveCreateHostActivity : FragmentActivity(), dagger.android.support.HasSupportFragmentInjector {
    @Suppress("UNCHECKED_CAST")
    override fun supportFragmentInjector(): dagger.android.AndroidInjector<androidx.fragment.app.Fragment> =
        (application as dagger.android.DaggerApplication).androidInjector() as dagger.android.AndroidInjector<androidx.fragment.app.Fragment>
}

/**
 * An anchor (seed user 10001, is_live_anchor 1) signs in, opens the create-live screen, enters a title and starts the
 * live: the stand-in records the room (create_broadcasting, create_group, get_studio_info) and the host room is opened
 * with its LiveInfo.
 *
 * PENDING (src/test/pending is not compiled): move to src/test/java once LiveCreateFragment/LiveCreateViewModel are in
 * the build (LiveRepository members, IMMessageManager2, ShareUtil, FlashAlertDialog, BitmapCompresser, ImageSelector,
 * DI entries; see the livehost report). It passed in a trial tree with those in place. The cover is set on the form
 * directly because the stand-in had no upload endpoint (api/app/uptoken); with one, deliver the picker's result
 * instead: fragment.onActivityResult(LiveCreateFragment.REQUEST_COVER, RESULT_OK, <ImageSelector result>).
 */
@RunWith(RobolectricTestRunner::class)
class LiveCreateTest {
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

    private fun signIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.mobileEditText).setText("13800000001")
        shadowOf(Looper.getMainLooper()).idle()
        login.findViewById<TextView>(R.id.sendSmsBtn).performClick()
        val intent: Intent = waitFor { shadowOf(login).nextStartedActivityForResult?.intent }!!
        val verify = Robolectric.buildActivity(VerifyCodeActivity::class.java, intent).setup().get()
        verify.findViewById<EditText>(R.id.editText).setText(server.state().lastSmsCode("13800000001")!!)
        waitFor { if (verify.isFinishing) true else null }
    }

    @Test
    fun anchorCreatesALive() {
        signIn()
        val host = Robolectric.buildActivity(LiveCreateHostActivity::class.java).setup().get()
        val fragment = LiveCreateFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val form = LiveCreateViewModel::class.java.getDeclaredField("createForm").apply { isAccessible = true }
            .get(fragment.viewModel) as LiveCreationForm
        form.coverImage = "user/10001/image/live_cover_1.jpg"
        host.findViewById<EditText>(R.id.titleEditText).setText("Drawing night")
        host.findViewById<TextView>(R.id.createButton).performClick()
        val started = waitFor {
            (shadowOf(host).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
                ?.takeIf { it.component?.className?.endsWith("LiveHostActivity") == true }
        }
        assertNotNull("the host room was not opened", started)
        assertEquals("com.evneren.flash.ui.live.host.LiveHostActivity", started!!.component?.className)
        val info = started.getParcelableExtra<LiveInfo>("data")!!
        val rooms = LiveHostRoutes.of(server.state()).roomsOf("10001")
        assertEquals(1, rooms.size)
        assertEquals("Drawing night", rooms[0].get("studio_title").asString)
        assertEquals(rooms[0].get("live_id").asString, info.studioInfo?.liveId)
        assertNotNull(info.studioInfo?.pushUrl)
    }
}
