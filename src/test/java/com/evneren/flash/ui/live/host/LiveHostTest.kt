package com.evneren.flash.ui.live.host

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.AppHost
import com.evneren.flash.R
import com.evneren.flash.misc.MiscTestSupport
import com.evneren.flash.ui.live.ImState
import com.evneren.flash.ui.creation.res.ResSelectorActivity
import com.evneren.flash.widget.MiddleTabLayout
import com.evneren.flash.model.live.LiveCreationForm
import com.evneren.flash.model.live.LiveInfo
import com.evneren.flash.model.live.Message
import com.evneren.flash.ui.live.host.create.LiveCreateFragment
import com.evneren.flash.ui.live.host.create.LiveCreateViewModel
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import standin.backend.BackendServer
import standin.backend.LiveHostRoutes
import java.time.Duration

/**
 * An anchor (seed user 10001, is_live_anchor 1) opens the create-live screen (labels and themes from the stand-in),
 * enters a title and starts: the stand-in records the room and the host room is opened with its LiveInfo; the host
 * room counts down, puts the room on air and shows a guest's comment.
 */
@RunWith(RobolectricTestRunner::class)
class LiveHostTest {
    companion object {
        private const val MOBILE = "13800000001"
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = MiscTestSupport.startServer()
            System.setProperty("tim.server", "http://127.0.0.1:" + System.getProperty("http.proxyPort"))
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            System.clearProperty("tim.server")
            MiscTestSupport.stopServer(server)
        }
    }

    @Before
    fun forgetIM() = ImState.forget()

    private fun <T> waitFor(timeoutMs: Long = 20_000, value: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /** Fills the create screen and starts the live; returns the intent that opens the host room. */
    private fun createLive(title: String): Intent {
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, MOBILE))
        // The anchor's resource selector has the live tabs; its fourth bar entry (video live) shows the create page.
        // the profile (anchor or not) arrives after sign-in; the selector lays out its tabs from it
        val host = waitFor {
            val screen = Robolectric.buildActivity(ResSelectorActivity::class.java).setup().get()
            screen.takeIf { it.viewModel.userInfo.value.isLiveAnchor == 1 } ?: null.also { screen.finish() }
        } ?: throw AssertionError("the signed-in user is not an anchor")
        host.findViewById<MiddleTabLayout>(R.id.tabBar).selectedItem = 3
        val fragment = waitFor { host.supportFragmentManager.fragments.filterIsInstance<LiveCreateFragment>().firstOrNull()?.takeIf { it.view != null } }
            ?: throw AssertionError("the live tab did not show the create page")
        val page = fragment.requireView()
        assertNotNull("no themes from the stand-in", waitFor { fragment.viewModel.themeList.value?.takeIf { it.size > 1 } })
        // A hot label from the stand-in, picked in the label panel, shows on the form.
        page.findViewById<View>(R.id.btnChangeLabels).performClick()
        val labelList = waitFor {
            fragment.childFragmentManager.findFragmentByTag("LabelSelectDialogFragment")?.view
                ?.findViewById<RecyclerView>(R.id.hotLabelListView)?.takeIf { it.childCount > 0 }
        } ?: throw AssertionError("no hot labels from the stand-in")
        val label = labelList.getChildAt(0).findViewById<TextView>(R.id.tagTextView)
        label.performClick()
        assertNotNull("the picked label is not shown", waitFor {
            page.findViewById<TextView>(R.id.labelsTextView).text?.toString()?.takeIf { it.contains(label.text) }
        })
        // The cover is set on the form as the picker's upload would (the stand-in takes any key).
        val form = LiveCreateViewModel::class.java.getDeclaredField("createForm").apply { isAccessible = true }
            .get(fragment.viewModel) as LiveCreationForm
        form.coverImage = "user/10001/image/live_cover_1.jpg"
        page.findViewById<EditText>(R.id.titleEditText).setText(title)
        page.findViewById<TextView>(R.id.createButton).performClick()
        return waitFor {
            (shadowOf(host).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
                ?.takeIf { it.component?.className == LiveHostActivity::class.java.name }
        } ?: throw AssertionError("the host room was not opened")
    }

    @Test
    fun anchorCreatesALive() {
        val started = createLive("Drawing night")
        val info = started.getParcelableExtra<LiveInfo>("data")!!
        val rooms = LiveHostRoutes.of(server.state()).roomsOf("10001")
        val room = rooms.last()
        assertEquals("Drawing night", room.get("studio_title").asString)
        assertEquals(room.get("live_id").asString, info.studioInfo?.liveId)
        assertEquals(room.get("rtmp_push_url").asString, info.studioInfo?.pushUrl)
    }

    @Test
    fun hostRoomGoesOnAir() {
        val intent = createLive("Story time")
        val liveId = intent.getParcelableExtra<LiveInfo>("data")!!.studioInfo!!.liveId!!
        val screen = Robolectric.buildActivity(LiveHostActivity::class.java, intent).setup()
        val room = screen.get()
        assertFalse(room.isFinishing)
        // The countdown (one SVGA run) ends, the push starts and the stand-in has the room on air.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNotNull("the room did not go on air", waitFor {
            LiveHostRoutes.of(server.state()).room(liveId)?.takeIf { it.get("is_online").asInt == LiveHostRoutes.ONLINE }
        })
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.liveRootLayout).visibility)
        // The header shows the live's duration and the heat the stand-in's formula gives.
        assertNotNull("no duration shown", waitFor { room.findViewById<TextView>(R.id.liveDurationView).text.takeIf { it.startsWith("00:00:") } })
        val heatLabel = room.findViewById<TextView>(R.id.onlineNumLabel)
        val heat = waitFor { heatLabel.text.toString().toFloatOrNull() } ?: throw AssertionError("no heat shown")
        // A guest's comment reaches the room's IM group, whose owner the host is.
        val group = LiveHostRoutes.of(server.state()).room(liveId)!!.get("group_id").asString
        server.state().im.sendGroup("10002", group, Message.text(Message.UserInfo("10002", "Bolt"), "Lovely colours").toString())
        assertNotNull("the guest's comment is not shown: ${AppHost.texts(room)}", waitFor {
            MiscTestSupport.layOut(room)
            AppHost.texts(room).firstOrNull { it.contains("Lovely colours") }
        })
        // The comment raises the heat, which reaches the stand-in once the 10 s upload window has passed.
        assertNotNull("the comment did not raise the heat", waitFor { heatLabel.text.toString().toFloat().takeIf { it > heat + 1 } })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertNotNull("the heat did not reach the stand-in", waitFor {
            LiveHostRoutes.of(server.state()).room(liveId)!!.get("heat_num").asFloat.takeIf { it > heat + 1 }
        })
        // Leaving the room ends the live on the stand-in.
        screen.pause().stop().destroy()
        assertNotNull("the live was not stopped", waitFor {
            LiveHostRoutes.of(server.state()).room(liveId)?.takeIf { it.get("is_online").asInt == LiveHostRoutes.STOPPED }
        })
    }
}
