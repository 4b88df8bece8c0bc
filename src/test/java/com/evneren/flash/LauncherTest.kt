package com.evneren.flash

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.evneren.flash.data.repository.FeedCateRepository
import com.evneren.flash.misc.MiscTestSupport
import com.evneren.flash.model.BannerData
import com.evneren.flash.ui.home.FeedCateFragment
import com.evneren.flash.ui.home.FeedListFragment
import com.evneren.flash.ui.login.LoginActivity
import com.evneren.flash.ui.web.FixedWebView
import com.google.android.material.tabs.TabLayout
import org.joor.Reflect
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendServer
import java.nio.file.Paths
import java.time.Duration

/** The app's start, from the launcher, against the stand-in backend reached as the app's proxy. */
@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    private val server = BackendServer(Paths.get("stubs/standin/backend/seed.json"))

    @Before
    fun startServer() {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.start(0).toString())
    }

    /** Also forgets the started app (as a new process would): the launcher's "main started" and the home screen's dispatch pause. */
    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
        com.evneren.flash.ui.splash.LauncherViewModel::class.java.getDeclaredField("mainStarted").apply {
            isAccessible = true
            setBoolean(null, false)
        }
        com.evneren.flash.utils.UriDispatcher.resumeDispatch()
    }

    private fun <T> waitFor(timeoutMs: Long = 15_000, value: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The first shown view under [root] that [match] accepts. */
    private fun find(root: View, match: (View) -> Boolean): View? {
        if (!root.isShown) return null
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    @Test
    fun launcherRegistersTheInstallAndOpensHomeWithTheFeed() {
        val screen = AppHost.launch()
        assertEquals("com.evneren.flash.ui.home.HomeActivity", screen.activity.javaClass.name)
        assertEquals(1, server.state().installCount())
        // The seed's zones as tabs, and its works on the recommend page.
        assertTrue(AppHost.texts(screen.activity).containsAll(listOf("推荐", "漫画", "Placeholder comic", "Placeholder picture post")))
    }

    @Test
    fun switchingZonesShowsTheZonesPages() {
        val home = AppHost.launch().activity as FragmentActivity
        val feed = home.supportFragmentManager.fragments.first { it is FeedCateFragment }
        val tabs = feed.requireView().findViewById<TabLayout>(R.id.tabLayout)
        val pager = feed.requireView().findViewById<ViewPager>(R.id.viewPager)
        val cateClicks = Reflect.on(Reflect.on(feed).get<Any>("viewModel")).get<FeedCateRepository>("feedCateRepo").cateClickSubject.test()
        tabs.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        // A second tap on the tab at once is a double tap: the zone's page is asked to reload.
        tabs.getTabAt(1)!!.select()
        cateClicks.assertValueCount(1)
        // The zone's page lists the zone's works only.
        val zone = feed.childFragmentManager.fragments.first { it is FeedListFragment && it.getTabName() == "漫画" }
        val shown = waitFor { texts(zone.requireView()).takeIf { it.contains("Placeholder comic") } }!!
        assertTrue(shown.contains("Placeholder interactive work") && !shown.contains("Placeholder picture post"))
        // The H5 zone two pages on is made with it: a web page.
        assertNotNull(find(pager) { it is FixedWebView })
        tabs.getTabAt(3)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, pager.currentItem)
    }

    @Test
    fun tappingTheHomeBannerOpensItsPage() {
        val home: Activity = AppHost.launch().activity
        val banner = waitFor { find(home.window.decorView) { it.tag is BannerData && it.hasOnClickListeners() } }
        assertNotNull("the home feed's banner", banner)
        banner!!.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.evneren.flash.ui.web.WebViewActivity", started?.component?.className)
        assertEquals("http://api.fizzpop.example/h5/activity.html", started!!.getStringExtra("url"))
    }

    @Test
    fun homePopUpOffersTheNewUserRewardAndShowsItAfterSignIn() {
        val home = AppHost.launch().activity as FragmentActivity
        // After the launch animation the home screen tells why it needs its permissions; going on starts the pop-ups.
        val goOn = waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialogSubmit)
        }!!
        goOn.performClick()
        val reward = waitFor { home.supportFragmentManager.findFragmentByTag("RewardDialogFragment")?.view }!!
        assertEquals("888", reward.findViewById<TextView>(R.id.copperNumView).text.toString())
        assertEquals(View.VISIBLE, reward.findViewById<View>(R.id.middleTipView).visibility)
        // The floating activity on the feed page, for guests too.
        val feed = home.supportFragmentManager.fragments.first { it is FeedCateFragment }
        assertNotNull(waitFor { feed.view?.findViewById<View>(R.id.homeSideFloatView)?.takeIf { it.isShown } })

        // Signing in from the reward: the signed-in user's alert follows.
        reward.findViewById<View>(R.id.primaryButtonView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className)
        assertTrue(MiscTestSupport.signIn(server, "13800000002"))
        assertNotNull(waitFor {
            home.supportFragmentManager.findFragmentByTag("RewardDialogFragment")?.view?.findViewById<View>(R.id.footerTipView)
                ?.takeIf { it.visibility == View.VISIBLE }
        })
    }
}
