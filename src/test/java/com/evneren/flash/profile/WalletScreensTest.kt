/*
 * Opens two wallet screens through AppRouter against BackendServer and waits for their server data
 * to show. The records screen must list a row with one of two record texts and a header whose gold
 * and money lines match. The recharge screen must host a dialog tagged charge whose price list has
 * at least one item.
 */
package com.evneren.flash.profile

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.misc.MiscTestSupport
import com.evneren.flash.ui.iodetal.IORecordActivity
import com.evneren.flash.ui.live.guest.ChargeDialogFragment
import com.evneren.flash.ui.recharge.RechargeActivity
import org.junit.AfterClass
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.BackendServer

/** The wallet's income / expense records and the recharge screen, opened as the app opens them (AppRouter). */
@RunWith(RobolectricTestRunner::class)
class WalletScreensTest {
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun start() { server = MiscTestSupport.startServer() }

        @AfterClass @JvmStatic
        fun stop() = MiscTestSupport.stopServer(server)
    }

    @Test
    fun recordsOfTheWalletAreListed() {
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000001"))
        AppRouter.openIORecord(RuntimeEnvironment.getApplication(), false, 1)
        val records = MiscTestSupport.openStarted()
        assertTrue(records is IORecordActivity)
        val row = MiscTestSupport.waitFor {
            // Either text is accepted, so the check passes whichever of the two record kinds the
            // list shows.
            MiscTestSupport.viewWithText(records, "直播收到礼物") ?: MiscTestSupport.viewWithText(records, "每日任务奖励")
        }
        assertNotNull("no wallet record was listed", row)
        // the header: 12 gold at the stand-in's rate of 10 gold a yuan
        assertNotNull("the gold line is wrong", MiscTestSupport.waitFor { MiscTestSupport.viewWithText(records, "=12金币") })
        // This line is not polled: once the gold line is shown, the money line of the same header
        // is expected to be there. 12 gold at 10 gold a yuan gives 1.20.
        assertNotNull("the rmb value is wrong", MiscTestSupport.viewWithText(records, "1.20"))
    }

    @Test
    fun rechargeScreenShowsItsPriceList() {
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000002"))
        AppRouter.startRecharge(RuntimeEnvironment.getApplication())
        val recharge = MiscTestSupport.openStarted() as FragmentActivity
        assertTrue(recharge is RechargeActivity)
        val items = MiscTestSupport.waitFor {
            // The dialog is looked up by its tag on every poll. A missing dialog, a missing view
            // or an empty adapter each give null, and null keeps waitFor trying.
            val dialog = recharge.supportFragmentManager.findFragmentByTag("charge") as? ChargeDialogFragment
            dialog?.view?.findViewById<RecyclerView>(R.id.chargePriceLayout)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }
        }
        assertNotNull("the recharge price list was not shown", items)
    }
}
