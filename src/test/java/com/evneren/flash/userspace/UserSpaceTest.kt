/*
 * Drives the app under Robolectric against a BackendServer started once for the class, signed in
 * by phone before the launcher starts the home screen. Most tests move the home pager to the user
 * page and compare what it shows with what the server's state reports. Some first change that
 * state, by expiring or revoking the stored token or taking the server away, and then check how
 * the app reacts. Everything asynchronous is awaited through the private waitFor, which also runs
 * the main looper's queued work.
 */
package com.evneren.flash.userspace

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.evneren.flash.AppHost
import com.evneren.flash.R
import com.evneren.flash.misc.MiscTestSupport
import com.evneren.flash.config.AppRouter
import com.evneren.flash.ui.home.HomeActivity
import com.evneren.flash.ui.relation.RelationshipActivity
import com.evneren.flash.ui.profile.tag.TagSettingActivity
import com.evneren.flash.model.UserTag
import com.evneren.flash.ui.userspace.UserSpaceActivity
import com.evneren.flash.ui.userspace.UserSpaceFragment
import com.evneren.flash.ui.userspace.UserSpaceWorksFragment
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.utils.UriDispatcher
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
 * The user's page on the home screen, the follow / fans lists it opens, and another user's space,
 * signed in as the stand-in's user 10001 ("Amber").
 */
@RunWith(RobolectricTestRunner::class)
class UserSpaceTest {
    companion object {
        private const val MOBILE = "13800000001"
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun startServer() { server = MiscTestSupport.startServer() }

        @AfterClass @JvmStatic
        fun stopServer() = MiscTestSupport.stopServer(server)
    }

    /**
     * Each round drains the main looper before asking value, so results posted by background work
     * reach the views; the first non-null value is returned, or null after timeoutMs (15 s by
     * default) with 20 ms sleeps between rounds. Null means "not yet", so callers use takeIf to
     * turn a wrong value into null and keep waiting.
     */
    private fun <T> waitFor(timeoutMs: Long = 15_000, value: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /** Signs in by phone as a user would: number, SMS code from the stand-in, until the verify screen finishes. */
    private fun signIn() {
        // A new process starts with URI dispatch on; an earlier test's home screen left it suspended.
        UriDispatcher.resumeDispatch()
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, MOBILE))
    }

    @Test
    fun signedInUserSeesTheirProfileOnTheUserPage() {
        val page = openUserPage()
        assertEquals("Amber", page.findViewById<TextView>(R.id.userNameView).text.toString())
        // The fans count must match the server's profile of 10001 as seen by 10001, compared as
        // text.
        assertEquals(server.state().profile("10001", "10001").get("fans_num").asInt.toString(),
            page.findViewById<TextView>(R.id.fansCountView).text.toString())

        // a load-more of the works that fails (the server is away) keeps them, and so does the next one
        val works = waitFor {
            (page.context as FragmentActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<UserSpaceWorksFragment>().firstOrNull { it.sourceType == 1 && it.viewModel.loadMoreState.value == 5 }
        } ?: throw AssertionError("the user page's works did not load their last page")
        // Only FeedData items are counted, so any other rows the adapter holds do not affect the
        // comparison.
        val shown = works.adapter.items.filterIsInstance<FeedData>().size
        // Inside this block the server cannot be reached, so the test expects this load-more to
        // end in state -1, which it treats as failed.
        MiscTestSupport.whileServerAway(server) {
            works.viewModel.loadMore()
            waitFor { works.viewModel.loadMoreState.value?.takeIf { it == -1 } } ?: throw AssertionError("the load-more did not fail")
        }
        // With the server back, the next load-more has no further page and returns to state 5, the
        // state the test treats as the end of the works.
        works.viewModel.loadMore()
        waitFor { works.viewModel.loadMoreState.value?.takeIf { it == 5 } } ?: throw AssertionError("the next load-more did not end")
        // The count must still equal shown: neither the failed nor the empty load-more may drop or
        // repeat works. If the count never matches, waitFor gives null and the assertion fails.
        assertEquals(shown, waitFor { works.adapter.items.filterIsInstance<FeedData>().size.takeIf { it == shown } })
    }

    /** Signs in, starts from the launcher and moves the home pager to the user page; the page's view once the profile shows. */
    private fun openUserPage(signIn: Boolean = true): View {
        if (signIn) signIn()
        // screen.next appears only in the failure message below, to show what was in front when
        // home was not.
        val screen = AppHost.launch(settleMs = 8_000)
        val home = screen.activity
        assertTrue("home is not in front: $home, next ${screen.next}", home is HomeActivity)
        // The test expects page 0 of the home pager to hold the UserSpaceFragment it looks for
        // next.
        home.findViewById<ViewPager>(R.id.homeViewPager).currentItem = 0
        val page = waitFor {
            (home as FragmentActivity).supportFragmentManager.fragments.firstOrNull { it is UserSpaceFragment }?.view
        } ?: throw AssertionError("the user page was not created")
        // The fragment's view exists before the profile arrives, so the page counts as open only
        // once the name is filled in.
        waitFor { page.findViewById<TextView>(R.id.userNameView).text.toString().takeIf { it.isNotEmpty() } }
            ?: throw AssertionError("the user page shows no name: ${AppHost.texts(home)}")
        return page
    }

    /**
     * Reads the token from the chuman_flash_token preferences; a missing or null value reads as an
     * empty string, which the tests treat as signed out.
     */
    private fun storedAccessToken(): String =
        RuntimeEnvironment.getApplication().getSharedPreferences("chuman_flash_token", android.content.Context.MODE_PRIVATE)
            .getString("k_access_token", "") ?: ""

    @Test
    fun expiredTokenIsRefreshedAndTheUserPageStillShows() {
        signIn()
        val old = storedAccessToken()
        // expireToken answers true only if the server knew the token, so this also proves a token
        // was stored by signIn.
        assertTrue(server.state().expireToken(old))
        val page = openUserPage(signIn = false)
        assertEquals("Amber", page.findViewById<TextView>(R.id.userNameView).text.toString())
        // The page must show the user and the stored token must be new and non-empty.
        assertTrue("the token was not refreshed", storedAccessToken().let { it.isNotEmpty() && it != old })
    }

    @Test
    fun revokedTokenSignsTheUserOutAtTheStart() {
        signIn()
        assertTrue(server.state().revokeToken(storedAccessToken()))
        // If the token is never cleared, waitFor returns null and assertEquals fails.
        AppHost.launch(settleMs = 8_000)
        assertEquals("", waitFor { storedAccessToken().takeIf { it.isEmpty() } })
    }

    @Test
    fun walletButtonOpensTheWalletPageOfTheWithdrawSwitch() {
        val page = openUserPage()
        val button = waitFor { page.findViewById<TextView>(R.id.btnWallet)?.takeIf { it.isShown } }
            ?: throw AssertionError("the wallet is not shown on one's own page")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // the switches arrive with the resources; until then the button has no page to open
        val opened = waitFor {
            button.performClick()
            generateSequence { app.nextStartedActivity }.mapNotNull { it.data?.toString() }.lastOrNull { it.isNotEmpty() }
        }
        assertEquals("http://qnp.fizzpop.example/wallet/index.html", opened)
    }

    @Test
    fun followCountOpensTheFollowListWithTheSeedFollows() {
        val page = openUserPage()
        page.findViewById<View>(R.id.followNumLayout).performClick()
        // Robolectric only records the start, so the test builds RelationshipActivity from the
        // recorded intent.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: throw AssertionError("no list was opened")
        assertEquals(RelationshipActivity::class.java.name, intent.component?.className)
        val lists = Robolectric.buildActivity(RelationshipActivity::class.java, intent).setup().get()
        // The seed has 10001 follow 10002 ("Bolt"); the list shows whom the stand-in says 10001 follows.
        val expected = server.state().followIds("10001").map { server.state().user(it).get("nickname").asString }
        assertTrue(expected.contains("Bolt"))
        // The list may show more names; it passes once every expected nickname appears among the
        // screen's texts.
        val shown = waitFor { AppHost.texts(lists).takeIf { it.containsAll(expected) } }
        assertTrue("follow list shows ${AppHost.texts(lists)}, expected $expected", shown != null)
    }

    @Test
    fun anotherUsersSpaceFollowsThatUserAtTheStandIn() {
        signIn()
        // The test needs 10001 not yet to follow 10003, or the follow below proves nothing.
        assertTrue(!server.state().isFollowing("10001", "10003"))
        val app = RuntimeEnvironment.getApplication()
        AppRouter.openUserSpace(app, "10003")
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("the user space was not started")
        val space = Robolectric.buildActivity(UserSpaceActivity::class.java, intent).setup().get()
        val name = waitFor { space.findViewById<TextView>(R.id.userNameView)?.text?.toString()?.takeIf { it.isNotEmpty() } }
        assertEquals("Cedar", name)
        // The first tab's title comes with the profile, after the pager's adapter is set.
        val works = server.state().profile("10003", "10001").get("release_content_num").asInt
        val tabs = space.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)
        assertEquals("作品 $works", waitFor { tabs.getTabAt(0)?.text?.toString()?.takeIf { it.isNotEmpty() } })
        val follow = space.findViewById<TextView>(R.id.followButton)
        assertTrue(follow.isShown)
        follow.performClick()
        // Waits on the server's state, not the button, so the follow request itself is checked;
        // false turns into null to keep waiting.
        val followed = waitFor { if (server.state().isFollowing("10001", "10003")) true else null }
        assertTrue("the follow did not reach the stand-in", followed == true)
        // waitFor's null would not fail here, so the assertion below checks the button text once
        // more.
        waitFor { follow.text.toString().takeIf { it == space.getString(R.string.text_followed) } }
        assertEquals(space.getString(R.string.text_followed), follow.text.toString())
    }

    /** The tag chips a tag setting screen shows. */
    private fun chips(screen: Activity): List<String> {
        val layout = screen.findViewById<android.view.ViewGroup>(R.id.userTagsLayout)
        // Children whose tag is not a UserTag are skipped, so only real tag chips are listed.
        return (0 until layout.childCount).mapNotNull { (layout.getChildAt(it).tag as? UserTag)?.title }
    }

    @Test
    fun tagTypedOnTheTagScreenIsSavedAtTheStandIn() {
        val page = openUserPage()
        page.findViewById<View>(R.id.userTagsLayout).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: throw AssertionError("the tag screen was not opened")
        assertEquals(TagSettingActivity::class.java.name, intent.component?.className)
        val tags = Robolectric.buildActivity(TagSettingActivity::class.java, intent).setup().get()
        tags.findViewById<EditText>(R.id.tagInputView).setText("配音")
        tags.findViewById<View>(R.id.btnSave).performClick()
        // The screen finishing is taken as the save being done.
        waitFor { if (tags.isFinishing) true else null } ?: throw AssertionError("saving did not finish")
        // A new tag screen reads the user's tags back from the stand-in.
        val again = Robolectric.buildActivity(TagSettingActivity::class.java, intent).setup().get()
        val shown = waitFor { chips(again).takeIf { it.contains("配音") } }
        // The chips must be exactly this one tag, so any other tag shown for the user fails the
        // test.
        assertEquals(listOf("配音"), shown)
    }
}
