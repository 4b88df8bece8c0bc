/*
 * Starts from DebugActivity, with no server started, taps its share button and checks
 * AppShareActivity. The poster image must get a drawable, no LoadingDialog may still be showing,
 * and the channel row must list six labels in order. The copy link button must put the share url
 * on the clipboard.
 */
package com.evneren.flash.share

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evneren.flash.R
import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.flash.data.repository.ConfigRepository
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.misc.MiscTestSupport
import com.evneren.flash.ui.debug.DebugActivity
import com.evneren.flash.ui.share.AppShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** App share: the debug screen's share button opens it through AppRouter.startAppShare; it draws the poster from its template (the spinner closes), lists its channels and "copy link" copies the app's share url. */
@RunWith(RobolectricTestRunner::class)
class AppShareTest {

    @Test
    fun appShareListsItsChannelsAndCopiesTheShareLink() {
        val app = RuntimeEnvironment.getApplication()
        val debug = Robolectric.buildActivity(DebugActivity::class.java, Intent(app, DebugActivity::class.java)).setup().get()
        // viewWithText lays the debug screen out first, and the !! fails the test if no view has
        // that label.
        MiscTestSupport.viewWithText(debug, "分享应用")!!.performClick()
        val share = MiscTestSupport.openStarted()
        assertTrue(share is AppShareActivity)
        assertNotNull(MiscTestSupport.waitFor { share.findViewById<ImageView>(R.id.sharePosterView).drawable })
        // This is checked only after the poster has a drawable, so no LoadingDialog may still be
        // showing by then.
        assertTrue(ShadowDialog.getShownDialogs().none { it is LoadingDialog && it.isShowing })

        val options = share.findViewById<ViewGroup>(R.id.shareButtonLayout)
        // Every child of the button row is cast to TextView, and the labels must match in layout
        // order.
        assertEquals(listOf("微信", "朋友圈", "QQ", "QQ空间", "微博", "复制链接"),
            (0 until options.childCount).map { (options.getChildAt(it) as TextView).text.toString() })

        MiscTestSupport.viewWithText(share, "复制链接")!!.performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The expected url is the stored preference when it is set, and otherwise the shareUrl of
        // the config defaults.
        val shareUrl = AppPreferencesImpl(app).appShareUrl ?: ConfigRepository.defaults().shareUrl
        assertEquals(shareUrl, clip.getItemAt(0).text.toString())
    }
}
