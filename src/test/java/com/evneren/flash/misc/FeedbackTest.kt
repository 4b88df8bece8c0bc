package com.evneren.flash.misc

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.ui.feedback.FeedbackActivity
import com.evneren.flash.ui.feedback.FeedbackSuccessActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer

/** Feedback: opened through AppRouter.startFeedback, rated and written by a signed-in user, stored at the stand-in. */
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
    fun feedbackIsSentAndStored() {
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000001"))
        AppRouter.startFeedback(RuntimeEnvironment.getApplication())
        val screen = MiscTestSupport.openStarted()
        assertTrue(screen is FeedbackActivity)

        screen.findViewById<LinearLayout>(R.id.starProgress).getChildAt(3).performClick()
        screen.findViewById<EditText>(R.id.feedbackEditText).setText("Pages load slowly on the comic reader")
        val submit = screen.findViewById<TextView>(R.id.btnFeedbackSubmit)
        assertTrue(submit.isEnabled)
        submit.performClick()

        val stored = MiscTestSupport.waitFor { synchronized(server.state()) { server.state().records("feedback").lastOrNull() } }
        assertNotNull("no feedback reached the server", stored)
        assertEquals("10001", stored!!.get("user_id").asString)
        assertEquals(4, stored.get("star").asInt)
        assertEquals("Pages load slowly on the comic reader", stored.get("content").asString)
        val next = MiscTestSupport.waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(FeedbackSuccessActivity::class.java.name, next?.component?.className)
    }
}
