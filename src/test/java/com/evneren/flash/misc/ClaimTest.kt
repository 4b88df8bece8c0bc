package com.evneren.flash.misc

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.evneren.flash.R
import com.evneren.flash.ui.claim.ClaimDetailActivity
import com.evneren.flash.ui.claim.ClaimFromItemView
import com.evneren.flash.ui.claim.ClaimRecordActivity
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
import standin.backend.BackendServer

/** Claims: the user's claim applications listed from the stand-in (as "More" opens them), and one opened in detail. */
@RunWith(RobolectricTestRunner::class)
class ClaimTest {
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun start() { server = MiscTestSupport.startServer() }

        @AfterClass @JvmStatic
        fun stop() = MiscTestSupport.stopServer(server)
    }

    @Test
    fun claimRecordsListAndOpenTheirDetail() {
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000002"))
        val app = RuntimeEnvironment.getApplication()
        val records = Robolectric.buildActivity(ClaimRecordActivity::class.java, Intent(app, ClaimRecordActivity::class.java)).setup().get()

        val row = MiscTestSupport.waitFor { MiscTestSupport.viewWithText(records, "认领《Placeholder comic》") }
        assertNotNull("the claim was not listed", row)
        generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

        val detail = MiscTestSupport.openStarted()
        assertTrue(detail is ClaimDetailActivity)
        val status = MiscTestSupport.waitFor { detail.findViewById<TextView>(R.id.statusTextView).text.toString().takeIf { it.isNotEmpty() } }
        assertEquals("未通过", status)
        assertEquals("880002", detail.findViewById<ClaimFromItemView>(R.id.chumanNumItemView).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.showRejectReasonBtn).visibility)
    }
}
