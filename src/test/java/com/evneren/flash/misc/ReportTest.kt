/*
 * Checks the report flow against BackendServer. A signed-in user opens the report screen for work
 * 20001, picks a reason row and submits, and the test reads the stored record back from the server
 * state. The companion starts one server before the class's tests and stops it after them, so the
 * proxy properties point the app at it throughout.
 */
package com.evneren.flash.misc

import android.view.View
import com.evneren.flash.config.AppRouter
import com.evneren.flash.model.ReportReason
import com.evneren.flash.ui.report.ReportActivity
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

/** Report a work: AppRouter.openReport lists the stand-in's reasons; one is picked and submitted, and the screen closes. */
@RunWith(RobolectricTestRunner::class)
class ReportTest {
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun start() { server = MiscTestSupport.startServer() }

        @AfterClass @JvmStatic
        fun stop() = MiscTestSupport.stopServer(server)
    }

    @Test
    fun aWorkIsReportedForTheChosenReason() {
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000002"))
        AppRouter.openReport(RuntimeEnvironment.getApplication(), "20001", 4)
        val screen = MiscTestSupport.openStarted()
        assertTrue(screen is ReportActivity)

        val reason = MiscTestSupport.waitFor { MiscTestSupport.viewWithText(screen, "抄袭盗用") }
        assertNotNull("the reasons were not listed", reason)
        // The matched view is only the reason's label, so the walk goes up through its parents to
        // the row whose tag holds a ReportReason, and that row takes the click. If no ancestor
        // carries one, first throws.
        val row = generateSequence(reason) { it.parent as? View }.first { it.tag is ReportReason }
        row.performClick()
        val submit = MiscTestSupport.waitFor { MiscTestSupport.viewWithText(screen, "提交")?.takeIf { it.isEnabled } }
        assertNotNull("submit did not become enabled", submit)
        submit!!.performClick()

        // The read happens while holding the state's monitor. lastOrNull gives null until a report
        // record exists, which keeps waitFor polling.
        val stored = MiscTestSupport.waitFor { synchronized(server.state()) { server.state().records("report").lastOrNull() } }
        assertNotNull("no report reached the server", stored)
        assertEquals("10002", stored!!.get("user_id").asString)
        assertEquals("20001", stored.get("obj_id").asString)
        assertEquals(4, stored.get("obj_type").asInt)
        assertEquals("3", stored.get("reason_id").asString)
        assertNotNull(MiscTestSupport.waitFor { if (screen.isFinishing) true else null })
    }
}
