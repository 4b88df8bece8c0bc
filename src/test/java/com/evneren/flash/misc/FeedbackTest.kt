/*
 * Tests the feedback screens for a signed-in user against a local BackendServer started once for
 * the class. One test opens More through AppRouter and waits for its unread mark. It then checks
 * that the reply screen it starts lists both the feedback and the reply. The other test rates and
 * writes feedback, then reads the record the server stored and checks the success screen started
 * next.
 */
package com.evneren.flash.misc

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.ui.feedback.FeedbackActivity
import com.evneren.flash.ui.feedback.FeedbackReplyActivity
import com.evneren.flash.ui.feedback.FeedbackSuccessActivity
import com.evneren.flash.ui.userspace.view.MoreItemView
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

/** Feedback: opened through AppRouter.startFeedback, rated and written by a signed-in user, stored at the stand-in; its official replies opened from "More". */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun start() { server = MiscTestSupport.startServer() }

        @AfterClass @JvmStatic
        fun stop() = MiscTestSupport.stopServer(server)
    }

    @Test
    fun unreadOfficialRepliesOpenFromMoreAndAreShown() {
        // the seed's feedback of Amber (10001) has an official reply she has not read
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000001"))
        val app = RuntimeEnvironment.getApplication()
        // Started with the application context; openStarted then builds the activity that this
        // start produced.
        AppRouter.startMore(app)
        val more = MiscTestSupport.openStarted()
        val item = more.findViewById<MoreItemView>(R.id.itemFeedback)
        // The unread mark is polled for, since it can appear after the screen is first shown.
        assertNotNull("no unread mark on the feedback entry", MiscTestSupport.waitFor { if (item.redDotVisible) true else null })
        item.performClick()

        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("nothing was opened")
        // Resolves the intent through the package manager, so the check holds whether the intent
        // names its class or relies on a manifest match.
        assertEquals(FeedbackReplyActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name)
        val replies = Robolectric.buildActivity(FeedbackReplyActivity::class.java, intent).setup().get()
        assertNotNull("the reply was not shown", MiscTestSupport.waitFor {
            MiscTestSupport.viewWithText(replies, "Thanks, this is fixed in the next version")
        })
        // The user's own feedback text is expected alongside the reply, so it is checked at once,
        // without waiting.
        assertNotNull(MiscTestSupport.viewWithText(replies, "The editor closes when I add music"))
    }

    @Test
    fun feedbackIsSentAndStored() {
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000001"))
        AppRouter.startFeedback(RuntimeEnvironment.getApplication())
        val screen = MiscTestSupport.openStarted()
        assertTrue(screen is FeedbackActivity)

        // Taps the fourth star, index 3; the stored record's star value is checked as 4 below.
        screen.findViewById<LinearLayout>(R.id.starProgress).getChildAt(3).performClick()
        screen.findViewById<EditText>(R.id.feedbackEditText).setText("Pages load slowly on the comic reader")
        val submit = screen.findViewById<TextView>(R.id.btnFeedbackSubmit)
        // Checks the button's state after a rating and text have been given.
        assertTrue(submit.isEnabled)
        submit.performClick()

        // Reads the records under the state object's monitor, since the server thread may be
        // adding to them.
        val stored = MiscTestSupport.waitFor { synchronized(server.state()) { server.state().records("feedback").lastOrNull() } }
        assertNotNull("no feedback reached the server", stored)
        // The id expected for the signed-in number.
        assertEquals("10001", stored!!.get("user_id").asString)
        assertEquals(4, stored.get("star").asInt)
        assertEquals("Pages load slowly on the comic reader", stored.get("content").asString)
        // The success screen may start only after the server replies, so it is polled for too.
        val next = MiscTestSupport.waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(FeedbackSuccessActivity::class.java.name, next?.component?.className)
    }
}
