package com.evneren.flash.sso

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.TextView
import cn.almenex.common.utils.Md5Utils
import com.evneren.flash.R
import com.evneren.flash.misc.MiscTestSupport
import com.evneren.flash.model.ChuManAuthResult
import com.evneren.flash.ui.login.LoginActivity
import com.evneren.flash.ui.sso.AuthActivity
import com.evneren.flash.ui.sso.ChuManAuthReqActivity
import com.evneren.flash.ui.sso.ChuManWebAuthActivity
import com.tencent.smtt.sdk.WebView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
 * SSO provider: another app's auth request, made while signed out, is answered with the user's id hash once the user signs in;
 * a ChuMan sign-in request, without the ChuMan app, is answered through ChuMan's web page.
 */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * One server serves every test in the class; it starts before the first test and stops after
     * the last.
     */
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun start() { server = MiscTestSupport.startServer() }

        @AfterClass @JvmStatic
        fun stop() = MiscTestSupport.stopServer(server)
    }

    @Test
    fun chuManRequestWithoutTheChuManAppFallsBackToTheWebPage() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(ChuManAuthReqActivity::class.java,
            Intent(app, ChuManAuthReqActivity::class.java).putExtra("authType", "login"))
        // The caller is set on the shadow before setup(), so the package is already in place when
        // the request screen is created.
        shadowOf(controller.get()).setCallingPackage("com.example.partner")
        val request = controller.setup().get()

        // the config's jump url is fetched and its page opened for a result
        val started = MiscTestSupport.waitFor { shadowOf(request).nextStartedActivityForResult }
            ?: throw AssertionError("the web sign-in was not opened")
        // waitFor gives null on timeout, hence the elvis throw. The started intent must target the
        // web sign-in screen and carry the page address in its "url" extra.
        assertEquals(ChuManWebAuthActivity::class.java.name, started.intent.component?.className)
        val url = started.intent.getStringExtra("url")!!
        assertTrue(url, url.endsWith("/chuman/auth.html"))
        // The web screen is built from the very intent the request screen started, so it reads the
        // same url. Its WebView must have loaded exactly that address.
        val web = Robolectric.buildActivity(ChuManWebAuthActivity::class.java, started.intent).setup().get()
        val page = web.findViewById<WebView>(R.id.webView).view
        assertEquals(url, shadowOf(page).lastLoadedUrl)

        // the page signs the user in at ChuMan and hands the token to the bridge
        val bridge = shadowOf(page).getJavascriptInterface("Android") as ChuManWebAuthActivity.JSInterface
        // The bridge is the object registered under the name "Android". Asked for authType, it
        // must give back the type the request carried.
        assertEquals("login", bridge.invoke("authType"))
        // an answer without a token leaves the page open
        bridge.invoke("authToken", """{"nickname":"Reed"}""")
        // Idling the main looper runs whatever the bridge posted; with no token field the screen
        // must stay open.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(web.isFinishing)
        // A full answer: the token's uid and sig are expected to become the result's uid and sign,
        // and the nickname passes through.
        bridge.invoke("authToken", """{"token":{"uid":"cm42","sig":"s1g","time":"1765900000"},"nickname":"Reed","avatar":""}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(web.isFinishing)
        // Robolectric does not route results between activities, so the web screen's result code
        // and intent are handed to the request screen here by hand.
        shadowOf(request).receiveResult(started.intent, shadowOf(web).resultCode, shadowOf(web).resultIntent)

        assertTrue(request.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(request).resultCode)
        // The answer travels as a ChuManAuthResult parcel under the "data" extra.
        val result = shadowOf(request).resultIntent.getParcelableExtra<ChuManAuthResult>("data")!!
        assertEquals("cm42", result.uid)
        assertEquals("s1g", result.sign)
        assertEquals("Reed", result.nickname)
    }

    @Test
    fun anotherAppsAuthRequestIsAnsweredAfterSignIn() {
        val app = RuntimeEnvironment.getApplication()
        // Installing the partner package gives the package manager a label for the caller; its
        // nonLocalizedLabel is the name the screen must show.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.partner"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.partner"; nonLocalizedLabel = "Partner" }
        })
        val request = Intent("com.evneren.flash.ACTION.CM_AUTH")
        // Resolving through the package manager checks that the manifest maps the CM_AUTH action
        // to AuthActivity, not only that the class exists.
        val target = app.packageManager.resolveActivity(request, 0)!!.activityInfo
        assertEquals(AuthActivity::class.java.name, target.name)

        val controller = Robolectric.buildActivity(AuthActivity::class.java, request.setClassName(app, target.name))
        shadowOf(controller.get()).setCallingPackage("com.example.partner")
        val auth = controller.setup().get()
        // The caller's app name is filled in later, so the test polls until the label reads
        // "Partner".
        assertNotNull(MiscTestSupport.waitFor { if (auth.findViewById<TextView>(R.id.appNameView).text == "Partner") true else null })
        val accept = auth.findViewById<TextView>(R.id.btnAcceptAuth)
        // While signed out, the accept button carries the sign-in label.
        assertEquals("登录", accept.text.toString())

        accept.performClick()
        // Accepting while signed out starts the login screen. The sign-in itself is then done by
        // MiscTestSupport.signIn with a test number.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000001"))

        // AuthActivity is expected to finish on its own once sign-in completes; polling covers the
        // time this takes.
        assertNotNull("no answer to the request", MiscTestSupport.waitFor { if (auth.isFinishing) true else null })
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
        // The answer is a plain string extra, the Md5Utils hash of "10001", not a parcel.
        assertEquals(Md5Utils.md5("10001"), shadowOf(auth).resultIntent.getStringExtra("data"))
    }
}
