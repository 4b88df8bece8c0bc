package com.evneren.flash.misc

import android.os.Looper
import android.widget.TextView
import cn.almenex.common.utils.ServerHolder
import com.evneren.flash.R
import com.evneren.flash.ui.login.LoginActivity
import com.evneren.flash.ui.web.FixedWebView
import com.evneren.flash.ui.web.WebInterface
import com.evneren.flash.ui.web.WebViewActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The user agreement from the login screen: AppRouter.openWebView starts the web view, which loads the page with the JS bridge installed. */
@RunWith(RobolectricTestRunner::class)
class WebViewTest {

    @Test
    fun userAgreementOpensInTheWebView() {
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
        val info = JSONObject(bridge.getAppInfo())
        assertEquals(screen.packageName, info.getString("packageName"))
        assertNotNull(bridge.getApi<com.evneren.flash.ui.web.WebApi>("openUrl"))
    }
}
