package com.evneren.flash.ui.live.guest

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evneren.flash.AppHost
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.misc.MiscTestSupport
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.BackendServer
import standin.backend.LiveRoutes

/** Watching the stand-in's room 31001 (anchor Amber, 10001) as a viewer, opened by AppRouter.openLiveGuest. */
@RunWith(RobolectricTestRunner::class)
class LiveGuestTest {
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun start() { server = MiscTestSupport.startServer() }

        @AfterClass @JvmStatic
        fun stop() = MiscTestSupport.stopServer(server)
    }

    private fun enterRoom(): LiveGuestActivity {
        AppRouter.openLiveGuest(RuntimeEnvironment.getApplication(), "31001")
        val screen = MiscTestSupport.openStarted()
        assertTrue("not the live room: $screen", screen is LiveGuestActivity)
        assertNotNull("the anchor's name did not show", MiscTestSupport.waitFor {
            screen.findViewById<TextView>(R.id.anchorUserNameView).text.toString().takeIf { it.isNotEmpty() }
        })
        return screen as LiveGuestActivity
    }

    @Test
    fun aGuestEntersTheRoomAndSeesItsAnchorAndLabels() {
        val room = enterRoom()
        assertEquals("Amber", room.findViewById<TextView>(R.id.anchorUserNameView).text.toString())
        assertNotNull("the room's labels did not show", MiscTestSupport.waitFor { MiscTestSupport.viewWithText(room, "Drawing") })
        assertTrue("the viewer is not counted in the room",
            LiveRoutes.of(server.state()).viewersOf("31001").isNotEmpty())
    }

    @Test
    fun aSignedInViewerSendsACommentThatShowsInTheMessageList() {
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000002"))
        val room = enterRoom()
        room.findViewById<View>(R.id.showCommentButton).performClick()
        val dialog = MiscTestSupport.waitFor { room.readDialog?.takeIf { it.isShowing } }
        assertNotNull("the comment dialog did not open", dialog)
        dialog!!.findViewById<EditText>(R.id.commentEditText)!!.setText("Lovely colours")
        dialog.findViewById<TextView>(R.id.msgSendBtn)!!.performClick()
        val shown = MiscTestSupport.waitFor {
            MiscTestSupport.layOut(room)
            AppHost.texts(room).firstOrNull { it.contains("Lovely colours") }
        }
        assertEquals("the comment is not in the message list: ${AppHost.texts(room)}", "Bolt: Lovely colours", shown)
        assertNotNull("the comment dialog stayed open", MiscTestSupport.waitFor { if (dialog.isShowing) null else true })
    }
}
