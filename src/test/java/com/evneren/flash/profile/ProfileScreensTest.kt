/*
 * Exercises profile screens against BackendServer and a QiniuUploadServer that receives avatar
 * uploads. Each test signs a seeded number in, opens a screen through AppRouter and takes the
 * started activity with openStarted. It then checks both what the screen shows and what the server
 * state recorded. A profile arrives some time after sign-in, so screens that depend on it are
 * reopened inside waitFor until they show the expected values.
 */
package com.evneren.flash.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.misc.MiscTestSupport
import com.evneren.flash.ui.claim.ClaimRecordActivity
import com.evneren.flash.ui.profile.ProfileEditActivity
import com.evneren.flash.ui.userspace.MoreActivity
import com.evneren.flash.ui.userspace.view.MoreItemView
import com.evneren.imagepicker.ImageSelector
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer
import standin.backend.QiniuUploadServer

/** The profile edit (its fields and a new avatar) and the "More" screen, each opened as the app opens it (AppRouter). */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {
    companion object {
        private lateinit var server: BackendServer
        private val uploads = QiniuUploadServer()

        @BeforeClass @JvmStatic
        fun start() {
            server = MiscTestSupport.startServer()
            uploads.start(0)
            // The backend is handed the upload server and the property is given its url before any
            // test runs. stop() closes the upload server and clears the property.
            server.serveUploads(uploads)
            System.setProperty("qiniu.upload.host", uploads.url())
        }

        @AfterClass @JvmStatic
        fun stop() {
            uploads.stop()
            System.clearProperty("qiniu.upload.host")
            MiscTestSupport.stopServer(server)
        }
    }

    /**
     * The given AppRouter call only asks for a start. The activity it asked for is then built from
     * the application's started list.
     */
    private fun open(start: () -> Unit): Activity {
        start()
        return MiscTestSupport.openStarted()
    }

    /** The profile edit screen once it shows the signed-in user's [nickname]: the profile arrives after sign-in. */
    private fun openProfileEdit(nickname: String): Activity = MiscTestSupport.waitFor {
        // Each attempt opens a fresh screen. A screen whose nickname field does not match yet is
        // finished and null is returned, so waitFor idles and tries again. The !! fails if nothing
        // matches within the 15 s default.
        val screen = open { AppRouter.startProfileEdit(RuntimeEnvironment.getApplication()) }
        screen.takeIf { it.findViewById<EditText>(R.id.nickEditText).text.toString() == nickname } ?: null.also { screen.finish() }
    }!!

    @Test
    fun editedNicknameAndSignatureAreSavedAndShownBack() {
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000003"))
        val app = RuntimeEnvironment.getApplication()
        val edit = openProfileEdit("Cedar")
        assertTrue(edit is ProfileEditActivity)

        edit.findViewById<EditText>(R.id.nickEditText).setText("Cedar Two")
        edit.findViewById<EditText>(R.id.signEditView).setText("Inks at night")
        shadowOf(Looper.getMainLooper()).idle()
        edit.findViewById<View>(R.id.btnSave).performClick()
        assertNotNull("the screen did not close after saving", MiscTestSupport.waitFor { if (edit.isFinishing) true else null })
        // Both values are checked on the server's record for user 10003, the account this test
        // signed in with.
        assertEquals("Cedar Two", server.state().user("10003")!!.get("nickname").asString)
        assertEquals("Inks at night", server.state().user("10003")!!.get("signature").asString)

        // the refreshed profile is what the screen shows when opened again
        val shown = MiscTestSupport.waitFor {
            // The screen is reopened and finished on each poll until both fields read back the
            // saved values.
            val again = open { AppRouter.startProfileEdit(app) }
            val text = again.findViewById<EditText>(R.id.nickEditText).text.toString() + " / " +
                again.findViewById<EditText>(R.id.signEditView).text.toString()
            again.finish()
            text.takeIf { it == "Cedar Two / Inks at night" }
        }
        assertEquals("Cedar Two / Inks at night", shown)
    }

    @Test
    fun aPickedAvatarIsUploadedAndSaved() {
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000002"))
        val app = RuntimeEnvironment.getApplication()
        // the profile's user id names the upload
        val edit = openProfileEdit("Bolt")
        edit.findViewById<View>(R.id.avatarImageView).performClick()
        val pick = shadowOf(edit).nextStartedActivityForResult ?: throw AssertionError("the picker was not opened")
        // The picker hands back the cropped picture's path.
        val picture = java.io.File(app.cacheDir, "avatar.jpg")
        // A 32x32 bitmap is written as a JPEG at quality 90 in the cache dir, so the result
        // carries a real file path.
        picture.outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result is delivered as the picker would: RESULT_OK, with the path under
        // ImageSelector.SELECT_RESULT, matched to the request by its intent.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, arrayListOf(picture.path)))
        val saved = MiscTestSupport.waitFor { server.state().user("10002")!!.get("avatar").asString.takeIf { it.contains("user/10002/avatar/") } }
        assertNotNull("the avatar was not saved", saved)
        // The saved avatar value carries a {qnp}/ prefix. The key after it is what the upload
        // server must hold.
        assertNotNull("the picture was not uploaded", uploads.file(saved!!.substringAfter("{qnp}/")))
    }

    @Test
    fun moreScreenShowsTheAnchorEntryAndOpensClaims() {
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000002"))
        val more = open { AppRouter.startMore(RuntimeEnvironment.getApplication()) }
        assertTrue(more is MoreActivity)
        val anchor = more.findViewById<MoreItemView>(R.id.itemAnchorApply)
        // The entry is polled until it is VISIBLE rather than checked once.
        assertNotNull("the anchor entry was not shown", MiscTestSupport.waitFor { if (anchor.visibility == View.VISIBLE) true else null })
        assertEquals("未申请", anchor.desc.toString())

        more.findViewById<View>(R.id.itemClaim).performClick()
        assertTrue(MiscTestSupport.openStarted() is ClaimRecordActivity)
    }
}
