package com.evneren.flash.ui.live.guest

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evneren.flash.AppHost
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.misc.MiscTestSupport
import com.evneren.flash.ui.live.ImState
import com.evneren.flash.ui.relation.RelationshipActivity
import com.evneren.flash.ui.user.UserInfoDialog
import org.junit.AfterClass
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.BackendServer
import standin.backend.LiveRoutes

/** Watching the stand-in's rooms 31001 (anchor Amber, 10001) and 31002 (Bolt, 10002) as a viewer, opened by AppRouter.openLiveGuest. */
@RunWith(RobolectricTestRunner::class)
class LiveGuestTest {
    companion object {
        /**
         * Set once in start before any test runs; signIn, whileServerAway and the LiveRoutes
         * checks all read this same instance.
         */
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun start() { server = MiscTestSupport.startServer() }

        @AfterClass @JvmStatic
        fun stop() = MiscTestSupport.stopServer(server)
    }

    /** Each test starts with the IM signed out and not bound to an earlier test's app. */
    @Before
    fun forgetIM() = ImState.forget()

    /**
     * Defaults to room 31001. It returns only once the anchor's name has text, taken as the sign
     * that the room's info has loaded, so callers can read the room's views at once.
     */
    private fun enterRoom(liveId: String = "31001"): LiveGuestActivity {
        AppRouter.openLiveGuest(RuntimeEnvironment.getApplication(), liveId)
        val screen = MiscTestSupport.openStarted()
        assertTrue("not the live room: $screen", screen is LiveGuestActivity)
        // takeIf turns empty text into null, so waitFor keeps polling and gives null on timeout,
        // which fails the assertion.
        assertNotNull("the anchor's name did not show", MiscTestSupport.waitFor {
            screen.findViewById<TextView>(R.id.anchorUserNameView).text.toString().takeIf { it.isNotEmpty() }
        })
        // The cast comes after the assertTrue, so a wrong screen fails with its own description
        // rather than a ClassCastException.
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
    fun theAnchorsCardThatFailedToLoadShowsTheErrorAndReloads() {
        val room = enterRoom()
        // The card is opened and its error checked inside whileServerAway's block; the block
        // returns the card so the reload below is tapped after the block has ended.
        val card = MiscTestSupport.whileServerAway(server) {
            room.findViewById<View>(R.id.avatarView).performClick()
            // The fragment's view is null until the dialog is created, so the poll keeps going
            // until both exist.
            val card = MiscTestSupport.waitFor { (room.supportFragmentManager.findFragmentByTag("anchor_info_dialog") as? UserInfoDialog)?.view }
                ?: throw AssertionError("the anchor's card did not open")
            assertNotNull("the card shows no error", MiscTestSupport.waitFor { card.findViewById<View>(R.id.errorView).takeIf { it.visibility == View.VISIBLE } })
            card
        }
        card.findViewById<View>(R.id.btnReLoad).performClick()
        // This passes only when the name equals "Amber", not on any non-empty text.
        assertNotNull("the anchor was not loaded again", MiscTestSupport.waitFor {
            card.findViewById<TextView>(R.id.userNameView).text.toString().takeIf { it == "Amber" }
        })
    }

    @Test
    fun aViewerEntersTheRoomOfAnAnchorOnAirFromTheFollowList() {
        // Cedar (10003) follows Amber (10001), whose room 31001 is on air
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000003"))
        val app = RuntimeEnvironment.getApplication()
        // Opened directly with the signed-in user's own uid and isMaster set, so the list shown is
        // Cedar's follow list.
        val lists = Robolectric.buildActivity(RelationshipActivity::class.java,
            Intent(app, RelationshipActivity::class.java).putExtra("uid", "10003").putExtra("isMaster", true)).setup().get()
        val row = MiscTestSupport.waitFor { MiscTestSupport.viewWithText(lists, "Amber") }
            ?: throw AssertionError("Amber is not in the follow list: ${AppHost.texts(lists)}")
        // the live state arrives with the list; a tap on the row opens the room, not the profile
        generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val room = MiscTestSupport.openStarted()
        assertTrue("not the live room: $room", room is LiveGuestActivity)
        // The liveId extra shows that the tapped row carried Amber's room and not her profile.
        assertEquals("31001", room.intent.getStringExtra("liveId"))
        assertNotNull("the viewer did not enter the room", MiscTestSupport.waitFor {
            if (LiveRoutes.of(server.state()).viewersOf("31001").contains("10003")) true else null
        })
    }

    @Test
    fun aSignedInViewerSendsACommentThatShowsInTheMessageList() {
        // This mobile signs in as Bolt, so the expected line below reads "Bolt: Lovely colours",
        // the sender's name, then ": ", then the text.
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000002"))
        val room = enterRoom()
        room.findViewById<View>(R.id.showCommentButton).performClick()
        val dialog = MiscTestSupport.waitFor { room.readDialog?.takeIf { it.isShowing } }
        assertNotNull("the comment dialog did not open", dialog)
        dialog!!.findViewById<EditText>(R.id.commentEditText)!!.setText("Lovely colours")
        dialog.findViewById<TextView>(R.id.msgSendBtn)!!.performClick()
        // The room is laid out before each read so that newly added message rows exist as views.
        val shown = MiscTestSupport.waitFor {
            MiscTestSupport.layOut(room)
            AppHost.texts(room).firstOrNull { it.contains("Lovely colours") }
        }
        assertEquals("the comment is not in the message list: ${AppHost.texts(room)}", "Bolt: Lovely colours", shown)
        // The dialog is expected to close after a send, so the same dialog is not reused below.
        assertNotNull("the comment dialog stayed open", MiscTestSupport.waitFor { if (dialog.isShowing) null else true })

        // A "[" that opens no emoji is shown as typed.
        room.findViewById<View>(R.id.showCommentButton).performClick()
        val again = MiscTestSupport.waitFor { room.readDialog?.takeIf { it.isShowing } }
        again!!.findViewById<EditText>(R.id.commentEditText)!!.setText("Lovely [colours")
        again.findViewById<TextView>(R.id.msgSendBtn)!!.performClick()
        val bracket = MiscTestSupport.waitFor {
            MiscTestSupport.layOut(room)
            // Both comments start with "Bolt: Lovely", so the first one is excluded to find the
            // second.
            AppHost.texts(room).firstOrNull { it.startsWith("Bolt: Lovely") && it != "Bolt: Lovely colours" }
        }
        assertEquals("Bolt: Lovely [colours", bracket)
    }

    @Test
    fun aSignedInViewerFollowsTheAnchorFromTheRoom() {
        // This mobile is Cedar (10003), who does not yet follow Bolt (10002), the anchor of room
        // 31002.
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000003"))
        val room = enterRoom("31002")
        val followButton = room.findViewById<TextView>(R.id.followButton)
        assertNotNull("the follow button is not shown", MiscTestSupport.waitFor { if (followButton.isShown) true else null })
        followButton.performClick()
        // The arguments are follower then followee: 10003 follows 10002.
        assertNotNull("the follow did not reach the server",
            MiscTestSupport.waitFor { if (server.state().isFollowing("10003", "10002")) true else null })
        assertNotNull("the follow button stayed", MiscTestSupport.waitFor { if (followButton.isShown) null else true })
        // The follow is recorded against the room as well as between the two users.
        assertTrue(LiveRoutes.of(server.state()).followersOf("31002").contains("10003"))
    }

    @Test
    fun aSignedInViewerGivesTheFirstGiftOfTheSheet() {
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000001"))
        val room = enterRoom("31002")
        room.findViewById<View>(R.id.btnShowGift).performClick()
        // The sheet counts as open only when its inner dialog exists and is showing.
        val sheet = MiscTestSupport.waitFor { room.giftSendDialog?.dialog?.takeIf { it.isShowing } }
        assertNotNull("the gift sheet did not open", sheet)
        val decor = sheet!!.window!!.decorView
        // The grid gets child views only once the sheet is laid out, so each poll measures and
        // lays out the decor at a fixed 1080 by 1920 before looking.
        val grid = MiscTestSupport.waitFor {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, 1080, 1920)
            decor.findViewById<android.widget.GridView>(R.id.giftGridView)?.takeIf { it.childCount > 0 }
        }
        assertNotNull("no gifts were listed", grid)
        // A click on position 0 picks the first gift of the sheet before the send button is
        // tapped.
        grid!!.performItemClick(grid.getChildAt(0), 0, 0)
        decor.findViewById<TextView>(R.id.giftSendBtn).performClick()
        assertNotNull("the gift did not raise the room's heat", MiscTestSupport.waitFor {
            if (LiveRoutes.of(server.state()).room("31002")!!.get("heat_num").asLong > 0) true else null
        })
    }
}
