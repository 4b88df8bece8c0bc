package com.evneren.flash.sso

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.TextView
import cn.almenex.common.utils.Md5Utils
import com.evneren.flash.R
import com.evneren.flash.misc.MiscTestSupport
import com.evneren.flash.ui.login.LoginActivity
import com.evneren.flash.ui.sso.AuthActivity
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

/** SSO provider: another app's auth request, made while signed out, is answered with the user's id hash once the user signs in. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun start() { server = MiscTestSupport.startServer() }

        @AfterClass @JvmStatic
        fun stop() = MiscTestSupport.stopServer(server)
    }

    @Test
    fun anotherAppsAuthRequestIsAnsweredAfterSignIn() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.partner"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.partner"; nonLocalizedLabel = "Partner" }
        })
        val request = Intent("com.evneren.flash.ACTION.CM_AUTH")
        val target = app.packageManager.resolveActivity(request, 0)!!.activityInfo
        assertEquals(AuthActivity::class.java.name, target.name)

        val controller = Robolectric.buildActivity(AuthActivity::class.java, request.setClassName(app, target.name))
        shadowOf(controller.get()).setCallingPackage("com.example.partner")
        val auth = controller.setup().get()
        assertNotNull(MiscTestSupport.waitFor { if (auth.findViewById<TextView>(R.id.appNameView).text == "Partner") true else null })
        val accept = auth.findViewById<TextView>(R.id.btnAcceptAuth)
        assertEquals("登录", accept.text.toString())

        accept.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000001"))

        assertNotNull("no answer to the request", MiscTestSupport.waitFor { if (auth.isFinishing) true else null })
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
        assertEquals(Md5Utils.md5("10001"), shadowOf(auth).resultIntent.getStringExtra("data"))
    }
}
