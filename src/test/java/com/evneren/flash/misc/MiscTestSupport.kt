package com.evneren.flash.misc

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evneren.flash.AppHost
import com.evneren.flash.R
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.ui.home.FeedCateFragment
import com.evneren.flash.ui.home.FeedListFragment
import com.evneren.flash.ui.userspace.UserSpaceWorksFragment
import com.google.android.material.tabs.TabLayout
import com.evneren.flash.ui.read.v3.V3ReadActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import com.fenvezo.player.comic.adapter.ComicView
import com.evneren.flash.ui.login.LoginActivity
import com.evneren.flash.ui.login.VerifyCodeActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer
import java.nio.file.Paths
import java.time.Duration

/** The stand-in server behind the system proxy, sign-in through the login screens, and waiting on the main looper. */
object MiscTestSupport {

    fun startServer(): BackendServer {
        val server = BackendServer(Paths.get("stubs/standin/backend/seed.json"))
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.start(0).toString())
        return server
    }

    fun stopServer(server: BackendServer) {
        server.stop()
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    /** Runs [block] while the stand-in is away (its port refuses), then brings it back on the same port. */
    fun <T> whileServerAway(server: BackendServer, block: () -> T): T {
        val port = System.getProperty("http.proxyPort")!!.toInt()
        server.stop()
        try {
            return block()
        } finally {
            server.start(port)
        }
    }

    fun <T> waitFor(timeoutMs: Long = 15_000, value: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            value()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /** Signs [mobile] in as a user does: number, send, the code the server sent; true once the verify screen closes with OK. */
    fun signIn(server: BackendServer, mobile: String): Boolean {
        val loginScreen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = loginScreen.get()
        login.findViewById<EditText>(R.id.mobileEditText).setText(mobile)
        shadowOf(Looper.getMainLooper()).idle()
        login.findViewById<TextView>(R.id.sendSmsBtn).performClick()
        // The started-for-result list is the process's: a screen started earlier (e.g. this login screen) comes first.
        val intent: Intent = waitFor {
            shadowOf(login).nextStartedActivityForResult?.intent?.takeIf { it.component?.className == VerifyCodeActivity::class.java.name }
        } ?: return false
        val verifyScreen = Robolectric.buildActivity(VerifyCodeActivity::class.java, intent).setup()
        val verify = verifyScreen.get()
        val code = waitFor { server.state().lastSmsCode(mobile) } ?: return false
        verify.findViewById<EditText>(R.id.editText).setText(code)
        waitFor { if (verify.isFinishing) true else null } ?: return false
        // both screens are left, as the system would pause them; their keyboard watchers let go
        verifyScreen.pause()
        login.finish()
        loginScreen.pause()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (app.nextStartedActivity != null) Unit
        return shadowOf(verify).resultCode == Activity.RESULT_OK
    }

    /** Lays the activity's views out on a 1080x1920 screen (list rows appear). */
    fun layOut(activity: Activity) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    /** The shown view whose text is [text], after laying the activity out. */
    fun viewWithText(activity: Activity, text: String): View? {
        layOut(activity)
        fun find(v: View): View? {
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        return find(activity.window.decorView)
    }

    /** Opens the activity that the app asked to start last (as the system would). */
    fun openStarted(): Activity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?: throw AssertionError("no activity was started")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The shown view holding [text] and, above it, the first view that takes clicks. */
    fun clickableOf(root: View, text: String): View? {
        fun find(v: View): View? {
            if (!v.isShown) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var v: View? = find(root) ?: return null
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        return v
    }

    /** The first shown comic view under [v]. */
    fun comicOf(v: View): ComicView? {
        if (!v.isShown) return null
        if (v is ComicView) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) comicOf(v.getChildAt(i))?.let { return it }
        return null
    }

    /** The v3 reader is the style the server's read A/B test names 2; the app takes the answer as a fresh start would. */
    fun v3ReadStyle(server: BackendServer) {
        server.state().setAbTestStyle("read_style_abtest", 2)
        com.evneren.flash.data.repository.ApplyAbTestConsumer.accept(com.google.gson.Gson().fromJson(
            server.state().recAbTest(), com.evneren.flash.model.feed.RecAbTestData::class.java))
    }

    /**
     * The test classes share one process, whose app state a real phone would drop with the process:
     * the launcher's "main started" (LauncherViewModel's companion) and the dispatch pause that the
     * home screen, still open here, holds until it is destroyed. Both are cleared so a later test
     * starts the app from the launcher again.
     */
    fun forgetStartedApp() {
        com.evneren.flash.ui.splash.LauncherViewModel::class.java.getDeclaredField("mainStarted").apply {
            isAccessible = true
            setBoolean(null, false)
        }
        com.evneren.flash.utils.UriDispatcher.resumeDispatch()
    }

    /**
     * Starts the app, taps the work titled [title] on the home feed (on its [tab] zone's page when
     * given, the tab chosen as the user does) and opens the v3 reader the tap started.
     */
    fun openV3ReaderFromHome(title: String, id: String, tab: String? = null): V3ReadActivity =
        openReaderFromHome(V3ReadActivity::class.java, title, id, tab)

    /** As [openV3ReaderFromHome], for the [reader] the read style starts. */
    fun <T : Activity> openReaderFromHome(reader: Class<T>, title: String, id: String, tab: String? = null): T {
        val home = AppHost.launch().activity
        assertEquals("com.evneren.flash.ui.home.HomeActivity", home.javaClass.name)
        val root = if (tab == null) home.window.decorView else {
            val feed = (home as FragmentActivity).supportFragmentManager.fragments.first { it is FeedCateFragment }
            val tabs = feed.requireView().findViewById<TabLayout>(R.id.tabLayout)
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == tab }.select()
            waitFor {
                layOut(home)
                feed.childFragmentManager.fragments.firstOrNull { it is FeedListFragment && it.getTabName() == tab }
                    ?.view?.takeIf { clickableOf(it, title) != null }
            } ?: throw AssertionError("the $tab page shows no $title")
        }
        var card = clickableOf(root, title)
        if (card == null) {
            // Further down the feed: the list is scrolled to its end.
            fun lists(v: View): List<RecyclerView> = (if (v is RecyclerView && v.isShown) listOf(v) else emptyList()) +
                (if (v is ViewGroup) (0 until v.childCount).flatMap { lists(v.getChildAt(it)) } else emptyList())
            lists(root).forEach { it.scrollToPosition((it.adapter?.itemCount ?: 1) - 1) }
            shadowOf(Looper.getMainLooper()).idle()
            card = clickableOf(root, title)
        }
        assertNotNull("the work's card on the home feed", card)
        card!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertNotNull("an activity started by the tap", started)
        assertEquals(reader.name, started.component!!.className)
        assertEquals(id, started.getParcelableExtra<FeedData>("data")!!.id)
        assertEquals(0, started.getIntExtra("refer", -1))
        return Robolectric.buildActivity(reader, started).setup().get()
    }

    /**
     * Starts the app on the signed-in user's page and taps the work at [index] of the user's works
     * list; the work and the Intent the tap started.
     */
    fun tapUserPageWork(index: Int): Pair<FeedData, Intent> {
        val home = AppHost.launch(settleMs = 8_000).activity as FragmentActivity
        home.findViewById<ViewPager>(R.id.homeViewPager).currentItem = 0
        val works = waitFor {
            home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<UserSpaceWorksFragment>().firstOrNull { it.sourceType == 1 && it.adapter.itemCount > index }
        } ?: throw AssertionError("the user page shows no works")
        val list = works.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?: throw AssertionError("the tap started no reader")
        return works.adapter.items[index] as FeedData to started
    }

    /**
     * A finger drags across [activity] from ([fromX], [fromY]) to ([toX], [toY]), given as parts of
     * the window's width and height, in ten moves 10 ms apart, and lets go.
     */
    fun swipe(activity: Activity, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val root = activity.window.decorView
        val start = android.os.SystemClock.uptimeMillis()
        for (step in 0..11) {
            val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 11 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val f = minOf(step, 10) / 10f
            MotionEvent.obtain(start, start + step * 10L, action, root.width * (fromX + (toX - fromX) * f),
                root.height * (fromY + (toY - fromY) * f), 0).also { activity.dispatchTouchEvent(it) }.recycle()
        }
    }
}
