/*
 * Drives the web view screen against BackendServer. Each test opens WebViewActivity, waits for the
 * shadow WebView to record a loaded URL, then reads back the JS interface registered as Android
 * and calls its methods directly. One test signs in and checks that openLiveCreation starts
 * ResSelectorActivity and that openRewardVideo answers a missing extra with a message. The other
 * opens the agreement from the login screen and checks the URL, the title and the app info.
 */
package com.evneren.flash.misc

import android.os.Looper
import android.widget.TextView
import cn.almenex.common.utils.ServerHolder
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.ui.creation.res.ResSelectorActivity
import com.evneren.flash.ui.login.LoginActivity
import com.evneren.flash.ui.web.FixedWebView
import com.evneren.flash.ui.web.WebInterface
import com.evneren.flash.ui.web.WebViewActivity
import org.json.JSONObject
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
 * The user agreement from the login screen: AppRouter.openWebView starts the web view, which loads the page with the JS
 * bridge installed; a page's openLiveCreation opens the live creation for a signed-in anchor.
 */
@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun start() { server = MiscTestSupport.startServer() }

        @AfterClass @JvmStatic
        fun stop() = MiscTestSupport.stopServer(server)
    }

    @Test
    fun openLiveCreationOpensTheResourceSelectorForASignedInAnchor() {
        // Amber (10001) is a live anchor
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000001"))
        val app = RuntimeEnvironment.getApplication()
        AppRouter.openWebView(app, ServerHolder.getApiHost() + "agreement/user.html", "")
        val screen = MiscTestSupport.openStarted()
        val webView = screen.findViewById<FixedWebView>(R.id.webView)
        // The test first waits for a loaded URL and then idles the main looper, so the screen's
        // queued work has run before the interface named Android is read back.
        MiscTestSupport.waitFor { shadowOf(webView.view).lastLoadedUrl }
        shadowOf(Looper.getMainLooper()).idle()
        val bridge = shadowOf(webView.view).getJavascriptInterface("Android") as WebInterface

        // the anchor's profile arrives after sign-in; the page's call is answered from it
        assertEquals("true", MiscTestSupport.waitFor { bridge.invoke("openLiveCreation", "1", "{}")?.takeIf { it == "true" } })
        // Idling here lets any start that the bridge call queued on the main looper happen before
        // the started activity is read from the application shadow.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ResSelectorActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        // a reward video call without its extra is answered with the message, not an exception
        assertEquals("参数extra不能空为", bridge.invoke("openRewardVideo", "2", "{}"))
    }

    @Test
    fun userAgreementOpensInTheWebView() {
        // No sign-in is done here: the agreement link is tapped on a freshly built login screen.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.textProtocol).performClick()
        val screen = MiscTestSupport.openStarted()
        assertTrue(screen is WebViewActivity)
        val url = ServerHolder.getApiHost() + "agreement/user.html"
        assertEquals(url, screen.intent.getStringExtra("url"))
        assertEquals("用户协议", screen.findViewById<TextView>(R.id.titleView).text.toString())

        val webView = screen.findViewById<FixedWebView>(R.id.webView)
        val loaded = MiscTestSupport.waitFor { shadowOf(webView.view).lastLoadedUrl }
        assertEquals(url, loaded)
        shadowOf(Looper.getMainLooper()).idle()
        val bridge = shadowOf(webView.view).getJavascriptInterface("Android") as WebInterface
        // getAppInfo returns a JSON string, and only its packageName is checked, against the
        // screen's own package.
        val info = JSONObject(bridge.getAppInfo())
        assertEquals(screen.packageName, info.getString("packageName"))
        // getApi looks a bridge method up by name, so a non-null WebApi for openUrl shows that
        // handler is registered.
        assertNotNull(bridge.getApi<com.evneren.flash.ui.web.WebApi>("openUrl"))
    }
}
