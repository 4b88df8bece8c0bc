/*
 * Drives the phone sign-in screens against a local BackendServer that the app reaches through the
 * JVM's HTTP proxy properties. openVerifyScreen types a number on LoginActivity, taps send and
 * builds the VerifyCodeActivity from the intent it starts for a result. Each test then types a
 * code or lets the main looper's clock run. waitFor polls by idling the main looper, so background
 * replies reach the screens between checks. Every screen a test builds is kept in screens and
 * paused after that test.
 */
package com.evneren.flash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.evneren.flash.ui.login.LoginActivity
import com.evneren.flash.ui.login.VerifyCodeActivity
import com.evneren.flash.ui.login.VerifyCodeViewModel
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import standin.backend.BackendServer
import java.nio.file.Paths
import java.time.Duration

/** Sign-in by phone against the stand-in backend: SMS code sent, code entered, token stored or the server's refusal shown. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * One server serves the whole class: it starts before the first test and stops after the last,
     * so server state from one test is still there in the next.
     */
    companion object {
        private const val MOBILE = "13800000001"
        private val server = BackendServer(Paths.get("stubs/standin/backend/seed.json"))

        @BeforeClass @JvmStatic
        fun startServer() {
            System.setProperty("http.proxyHost", "127.0.0.1")
            // Port 0 lets the server pick a free port; start returns that port, and the proxy port
            // is set from it.
            System.setProperty("http.proxyPort", server.start(0).toString())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }

    /**
     * Returns the first non-null value, or null after timeoutMs. Each round idles the main looper
     * first and sleeps 20 ms after a miss, so the default 15_000 ms allows at most about 750
     * rounds.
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

    /** The screens a test opened; paused after it (as the system would), so their keyboard watchers let go. */
    private val screens = ArrayList<ActivityController<*>>()

    @After
    fun pauseScreens() = screens.forEach { it.pause() }

    /** Enters the number on the login screen, taps send and opens the verify screen it starts. */
    private fun openVerifyScreen(mobile: String = MOBILE): Activity {
        // The controller goes into screens so that pauseScreens reaches this screen too.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().also { screens.add(it) }.get()
        login.findViewById<EditText>(R.id.mobileEditText).setText(mobile)
        // Runs the work posted by the text change before the send button's enabled state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(login.findViewById<TextView>(R.id.sendSmsBtn).isEnabled)
        login.findViewById<TextView>(R.id.sendSmsBtn).performClick()
        // The verify screen is started for a result, so only nextStartedActivityForResult sees it;
        // a miss within the timeout fails here rather than at a null later.
        val intent: Intent = waitFor { shadowOf(login).nextStartedActivityForResult?.intent }
            ?: throw AssertionError("the verify screen was not started")
        assertEquals(VerifyCodeActivity::class.java.name, intent.component?.className)
        assertEquals(mobile, intent.getStringExtra("EXTRA_MOBILE"))
        // Built from the same intent, so the verify screen gets the number through EXTRA_MOBILE.
        return Robolectric.buildActivity(VerifyCodeActivity::class.java, intent).setup().also { screens.add(it) }.get()
    }

    /**
     * Falls back to an empty string when the preference is absent, so a non-empty value means a
     * token was written.
     */
    private fun storedAccessToken(): String =
        RuntimeEnvironment.getApplication().getSharedPreferences("chuman_flash_token", Context.MODE_PRIVATE)
            .getString("k_access_token", "") ?: ""

    @Test
    fun wrongCodeShowsTheServersMessage() {
        val verify = openVerifyScreen()
        // Shows that the send tap reached the server, which recorded a code for the number.
        assertNotNull(server.state().lastSmsCode(MOBILE))
        // check_mobile's answer clears the tip; the code is typed after it, as a person would.
        val model = ViewModelProvider(verify as VerifyCodeActivity, verify.viewModelProviderFactory)
            .get(VerifyCodeViewModel::class.java)
        assertNotNull(waitFor { model.tipText.value })
        verify.findViewById<EditText>(R.id.editText).setText("0000")
        // Polls until the tip shows exactly the expected message; null here means it never did
        // within the timeout.
        val tip = waitFor { verify.findViewById<TextView>(R.id.mobileRegTip).text.toString().takeIf { it == "验证码错误" } }
        assertEquals("验证码错误", tip)
        assertTrue(!verify.isFinishing)
    }

    @Test
    fun codeFromTheServerSignsIn() {
        val verify = openVerifyScreen()
        val code = server.state().lastSmsCode(MOBILE)!!
        // Only the text is set and no button is tapped: entering the code is what starts the
        // check.
        verify.findViewById<EditText>(R.id.editText).setText(code)
        val token = waitFor { storedAccessToken().takeIf { it.isNotEmpty() } }
        assertNotNull("no token stored", token)
        // The wait's result is ignored; the result code check below fails if the screen never
        // finished.
        waitFor { if (verify.isFinishing) true else null }
        assertEquals(Activity.RESULT_OK, shadowOf(verify).resultCode)
    }

    @Test
    fun verifyScreenCountsDownAndResendsTheCode() {
        val mobile = "13800000009"
        val verify = openVerifyScreen(mobile)
        assertEquals("验证码已发送至 +86 $mobile", verify.findViewById<TextView>(R.id.sendSmsMobileText).text.toString())
        // A number the server does not know gets the will-register tip (check_mobile).
        val tip = verify.getString(R.string.login_mobile_will_registor)
        assertEquals(tip, waitFor { verify.findViewById<TextView>(R.id.mobileRegTip).text.toString().takeIf { it == tip } })
        // Advances the main looper's clock by one second so the countdown has ticked at least
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(verify.findViewById<TextView>(R.id.countDownTip).text.endsWith("秒后重新获取验证码"))
        val resend = verify.findViewById<TextView>(R.id.reGetCodeBtn)
        assertEquals(View.GONE, resend.visibility)

        // Sixty-one seconds moves past the countdown, after which the resend button is expected to
        // be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(View.VISIBLE, resend.visibility)
        resend.performClick()
        // The countdown starts again once the server has sent another code.
        assertNotNull(waitFor { if (resend.visibility == View.GONE) true else null })
        assertEquals(View.VISIBLE, verify.findViewById<TextView>(R.id.countDownTip).visibility)
    }
}
