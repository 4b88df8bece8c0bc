package com.evneren.flash.ui.creation

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.evneren.flash.AppHost
import com.evneren.flash.misc.MiscTestSupport
import com.evneren.flash.ui.home.HomeActivity
import com.evneren.flash.R
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.ui.creation.editor.BaseEditFragment
import com.evneren.flash.ui.creation.editor.EditorActivity
import com.evneren.flash.ui.creation.res.ResSelectorActivity
import com.evneren.flash.ui.creation.res.ResWorkListFragment
import com.evneren.flash.ui.creation.res.ResourceViewModel
import com.evneren.flash.ui.creation.res.WorkSelectorFragment
import com.evneren.flash.widget.MiddleTabLayout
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

/**
 * For a signed-in user the home screen's create button opens the resource selector: its tabs show,
 * and it loads the stand-in's template tabs; a work picked in the templates tab opens in the editor.
 */
@RunWith(RobolectricTestRunner::class)
class ResSelectorTest {
    companion object {
        private const val MOBILE = "13800000003"
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun startServer() { server = MiscTestSupport.startServer() }

        @AfterClass @JvmStatic
        fun stopServer() = MiscTestSupport.stopServer(server)
    }

    private fun <T> waitFor(timeoutMs: Long = 20_000, value: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }


    @Test
    fun createButtonOpensTheSelectorAndATemplateIntoTheEditor() {
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, MOBILE))
        // Home opened directly: a launcher run here would leave its once-per-process state set for
        // LauncherTest in the same JVM.
        val homeScreen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = homeScreen.get()
        val createButton = waitFor { home.findViewById<ImageView>(R.id.createButton) }
            ?: throw AssertionError("home has no create button")
        createButton.performClick()
        val app = RuntimeEnvironment.getApplication()
        val intent = waitFor { shadowOf(app).nextStartedActivity }
            ?: throw AssertionError("nothing was started")
        assertEquals(ResSelectorActivity::class.java.name, intent.component?.className)

        val selector = Robolectric.buildActivity(ResSelectorActivity::class.java, intent).setup().get()
        val tabs = waitFor { selector.viewModel.templateTabs.value }
            ?: throw AssertionError("the template tabs were not loaded")
        assertEquals(listOf("热门", "最新"), tabs.map { it.title })
        assertTrue(AppHost.texts(selector).containsAll(listOf("相册", "拍视频", "拍照", "配音")))

        // The templates tab (配音) shows the template tabs and their works; a picked work becomes a new local work
        // that opens in the editor.
        val bar = selector.findViewById<MiddleTabLayout>(R.id.tabBar)
        bar.selectedItem = (0 until bar.tabContainer.childCount).first { (bar.tabContainer.getChildAt(it) as TextView).text == "配音" }
        val list = waitFor {
            MiscTestSupport.layOut(selector)
            selector.supportFragmentManager.fragments.filterIsInstance<WorkSelectorFragment>().firstOrNull()
                ?.childFragmentManager?.fragments?.filterIsInstance<ResWorkListFragment>()
                ?.firstOrNull()?.view?.findViewById<RecyclerView>(R.id.recyclerView)
                ?.takeIf { it.childCount > 0 }
        } ?: throw AssertionError("no template works are shown")
        assertTrue(AppHost.texts(selector).containsAll(listOf("热门", "最新")))

        // A load-more that fails (the server is away) keeps the works, and the next one appends to them.
        val works = ViewModelProviders.of(selector.supportFragmentManager.fragments.filterIsInstance<WorkSelectorFragment>().first()
            .childFragmentManager.fragments.filterIsInstance<ResWorkListFragment>().first()).get(ResourceViewModel::class.java)
        val shown = list.adapter!!.itemCount
        MiscTestSupport.whileServerAway(server) {
            works.loadMore()
            assertNotNull("the load-more did not fail", waitFor { works.result.value?.takeIf { !it.success } })
        }
        works.loadMore()
        assertNotNull("the next load-more did not end", waitFor { works.result.value?.takeIf { it.success && it.page == 2 } })
        assertEquals(shown, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        val editor = waitFor {
            generateSequence { shadowOf(selector).nextStartedActivity }
                .firstOrNull { it.component?.className == EditorActivity::class.java.name }
        } ?: throw AssertionError("the editor was not opened")
        assertEquals(1, editor.getIntExtra("from", 0))
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO")
        val editorScreen = Robolectric.buildActivity(EditorActivity::class.java, editor).setup().get()
        assertNotNull("the editor shows no work",
            waitFor { editorScreen.supportFragmentManager.findFragmentById(R.id.container) as? BaseEditFragment })

        // leaving home ends it as the user would (it suspends URI dispatch until it finishes)
        home.finish()
        homeScreen.pause().stop().destroy()
    }
}
