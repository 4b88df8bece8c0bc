package com.evneren.flash.ui.read

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.evneren.flash.R
import com.evneren.flash.misc.MiscTestSupport
import com.evneren.flash.ui.read.shareimage.ShareImageActivity
import com.evneren.flash.ui.read.v3.ReadFragment
import com.evneren.lib.share.ShareActivity
import com.evneren.lib.share.ShareManager
import org.junit.After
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
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendServer

/**
 * The v3 reader's share sheet: copy link, QQ空间 (through lib.share's ShareActivity to the QQ
 * stand-in's answer) and the stand-in's per-work allow_save_img (share before download).
 */
@RunWith(RobolectricTestRunner::class)
class ShareSheetTest {
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun startServer() { server = MiscTestSupport.startServer() }

        @AfterClass @JvmStatic
        fun stopServer() = MiscTestSupport.stopServer(server)
    }

    @Before
    fun v3ReadStyle() = MiscTestSupport.v3ReadStyle(server)

    @After
    fun forgetStartedApp() = MiscTestSupport.forgetStartedApp()

    /** Starts the app, taps the work titled [title] on the home feed (its [tab] page when given) and returns its page in the reader. */
    private fun openPage(title: String, id: String, tab: String? = null): ReadFragment {
        val reader = MiscTestSupport.openV3ReaderFromHome(title, id, tab)
        return MiscTestSupport.waitFor {
            reader.supportFragmentManager.fragments.filterIsInstance<ReadFragment>()
                .firstOrNull { it.getFeedData()?.id == id && it.viewModel.feedData?.isAllowDownload == true }
        } ?: throw AssertionError("the work's info did not load")
    }

    /** Opens the page's share sheet and returns its channel tagged [tag]. */
    private fun channel(page: ReadFragment, tag: String): View {
        page.requireView().findViewById<View>(R.id.btnShare).performClick()
        val sheet = MiscTestSupport.waitFor { page.shareDialog?.takeIf { it.isShowing } }
            ?: throw AssertionError("the share sheet did not open")
        val channels = sheet.findViewById<ViewGroup>(R.id.shareButtonLayout)!!
        return (0 until channels.childCount).map { channels.getChildAt(it) }.first { it.tag == tag }
    }

    @Test
    fun copyLinkCopiesTheWorksShareUrl() {
        val page = openPage("Placeholder comic", "20001")
        val link = channel(page, "link")
        assertEquals("复制链接", (link as android.widget.TextView).text.toString())
        link.performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(page.viewModel.feedData!!.shareUrl, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.toString().endsWith("/share/20001"))
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun qzoneTellsTheUserWhatQqAnswered() {
        // The user has let the app write to storage, which lib.share's ShareActivity asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
        val page = openPage("Placeholder comic", "20001")
        // lib.share keeps the application it was set up with, as a phone keeps it for the process.
        ShareManager.init(RuntimeEnvironment.getApplication(), ShareManager.getAppKey())
        channel(page, "qzone").performClick()
        assertEquals("分享中…", ShadowToast.getTextOfLatestToast())
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, started?.component?.className)
        val share = Robolectric.buildActivity(ShareActivity::class.java, started).setup().get()
        // The QQ stand-in answers that QQ is not installed; the share screen closes.
        assertNotNull("no answer followed", MiscTestSupport.waitFor {
            ShadowToast.getTextOfLatestToast().takeIf { it != "分享中…" }
        })
        assertEquals("QQ is not installed", ShadowToast.getTextOfLatestToast())
        assertTrue(share.isFinishing)
    }

    @Test
    fun aWorkThatDoesNotAllowSavingIsSharedBeforeItsPicturesAreDownloaded() {
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000001"))
        // The picture post as the user finds it, on the home feed's 图片 page.
        val page = openPage("Placeholder picture post", "20002", "图片")
        val post = page.viewModel.feedData!!
        assertTrue("the download is offered", post.isAllowDownload)
        assertTrue("the picture post asks for a share first", post.isNeedShareBeforeDownload)
        // 下载 opens the share poster screen instead of saving the picture.
        MiscTestSupport.waitFor { page.comicView?.findVisibleBlock() } ?: throw AssertionError("no picture shown")
        channel(page, "download").performClick()
        assertEquals(ShareImageActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className)
        forgetStartedApp()
        val comic = openPage("Placeholder comic", "20001").viewModel.feedData!!
        assertFalse("the comic is saved directly", comic.isNeedShareBeforeDownload)
    }
}
