/*
 * Tests claims for a signed-in user against a local BackendServer and a QiniuUploadServer, with
 * the app's uploads pointed at the upload server through a system property. One test seeds a real
 * JPEG through a fake MediaStore and walks through the reader, share sheet, form and image picker.
 * It then checks the stored claim record and the uploaded file. The other test lists claim
 * records, keeps them through failed and successful load-more calls, and opens a record's detail.
 * Both servers live for the whole class, and MiscTestSupport.forgetStartedApp runs after each
 * test.
 */
package com.evneren.flash.misc

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.R
import com.evneren.flash.ui.claim.ClaimDetailActivity
import com.evneren.flash.ui.claim.ClaimFormActivity
import com.evneren.flash.ui.claim.ClaimFromItemView
import com.evneren.flash.ui.claim.ClaimRecordActivity
import com.evneren.flash.ui.claim.ClaimRecordListViewModel
import com.evneren.flash.ui.claim.ClaimStateActivity
import com.evneren.imagepicker.ImageSelectorActivity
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
import org.robolectric.fakes.FakeMediaProvider
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendServer
import standin.backend.QiniuUploadServer
import java.io.File

/** Claims: the user's claim applications listed from the stand-in (as "More" opens them), one opened in detail, and a new claim sent from the form the v3 reader's share sheet opens. */
@RunWith(RobolectricTestRunner::class)
class ClaimTest {
    companion object {
        private lateinit var server: BackendServer
        /**
         * Created once with the class; start and stop run it around all of the class's tests.
         */
        private val uploads = QiniuUploadServer()

        @BeforeClass @JvmStatic
        fun start() {
            server = MiscTestSupport.startServer()
            uploads.start(0)
            // Links the upload server to the backend before the host property is set and before
            // any test runs.
            server.serveUploads(uploads)
            System.setProperty("qiniu.upload.host", uploads.url())
        }

        /**
         * Teardown order: the upload server first, then its property, then the backend through
         * MiscTestSupport.
         */
        @AfterClass @JvmStatic
        fun stop() {
            uploads.stop()
            System.clearProperty("qiniu.upload.host")
            MiscTestSupport.stopServer(server)
        }
    }

    @After
    fun forgetStartedApp() = MiscTestSupport.forgetStartedApp()

    @Test
    fun claimWithAPicturePickedFromTheGalleryIsUploadedAndStored() {
        // a 40x30 picture on the device, in MediaStore as a camera app puts it there
        val app = RuntimeEnvironment.getApplication()
        // Registers Robolectric's fake media provider under the MediaStore authority so that the
        // insert and query below go to it.
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "proof.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        })!!
        // The DATA column holds the file path the provider assigned; use closes the cursor.
        val path = app.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        // Writes a real 40x30 JPEG at that path, creating any missing folders, so the picker has a
        // file to show and upload. The width and height are checked against the stored record at
        // the end.
        File(path).apply { parentFile!!.mkdirs() }.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000003"))
        MiscTestSupport.v3ReadStyle(server)
        val reader = MiscTestSupport.openV3ReaderFromHome("Placeholder picture post", "20002")
        (MiscTestSupport.waitFor { reader.findViewById<View>(R.id.btnShare)?.takeIf { it.isShown } }
            ?: throw AssertionError("no share button")).performClick()
        // The sheet offers 认领 once the stand-in says the work may still be claimed.
        (MiscTestSupport.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.claimActionButton)?.takeIf { it.isShown } }
            ?: throw AssertionError("no claim entry in the share sheet")).performClick()
        // The form must be the activity that the claim button started.
        val form = MiscTestSupport.openStarted()
        assertTrue(form is ClaimFormActivity)
        // The wait's result is not asserted; it only gives the form time to show its submit button
        // before the fields are filled.
        MiscTestSupport.waitFor { if (form.findViewById<View>(R.id.submitButton).visibility == View.VISIBLE) true else null }
        form.findViewById<ClaimFromItemView>(R.id.chumanNumItemView).text = "880003"
        form.findViewById<ClaimFromItemView>(R.id.shareUrlItemView).text = "https://share.standin.local/20002"

        form.findViewById<View>(R.id.snapshotView).performClick()
        // The picker is started for a result, so its request intent is kept to route the result
        // back to the form.
        val pick = shadowOf(form).nextStartedActivityForResult ?: throw AssertionError("the picker was not opened")
        val picker = Robolectric.buildActivity(ImageSelectorActivity::class.java, pick.intent).setup().get()
        val grid = MiscTestSupport.waitFor {
            // A GridView has no child views until it is laid out, so each poll lays the picker out
            // before counting cells.
            MiscTestSupport.layOut(picker)
            picker.findViewById<GridView>(R.id.imageGridView).takeIf { it.childCount > 0 }
        } ?: throw AssertionError("the picture was not shown")
        // Selects the first cell, which holds the picture inserted above.
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        picker.findViewById<View>(R.id.btnDone).performClick()
        assertTrue("the picker did not close", picker.isFinishing)
        // Hands the picker's result code and data to the form as the answer to the picker request
        // taken above.
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        form.findViewById<View>(R.id.submitButton).performClick()
        assertNotNull("the form did not close", MiscTestSupport.waitFor { if (form.isFinishing) true else null })
        assertTrue(MiscTestSupport.openStarted() is ClaimStateActivity)
        // The newest record in the server's claim collection; the first entry of img_list_obj
        // describes the uploaded picture by key u, width w and height h.
        val image = server.state().records("claim").last().getAsJsonArray("img_list_obj")[0].asJsonObject
        assertNotNull("the picture was not uploaded", uploads.file(image.get("u").asString))
        // 40 and 30 are the sizes of the bitmap written at the start of the test.
        assertEquals(40, image.get("w").asInt)
        assertEquals(30, image.get("h").asInt)
    }

    @Test
    fun claimRecordsListAndOpenTheirDetail() {
        assertTrue("sign-in failed", MiscTestSupport.signIn(server, "13800000002"))
        val app = RuntimeEnvironment.getApplication()
        // Opened directly with an explicit intent, not through More.
        val records = Robolectric.buildActivity(ClaimRecordActivity::class.java, Intent(app, ClaimRecordActivity::class.java)).setup().get()

        val row = MiscTestSupport.waitFor { MiscTestSupport.viewWithText(records, "认领《Placeholder comic》") }
        assertNotNull("the claim was not listed", row)

        // a load-more that fails (the server is away) keeps the claims, and so does the next one
        val claims = ViewModelProviders.of(records).get(ClaimRecordListViewModel::class.java)
        MiscTestSupport.whileServerAway(server) {
            claims.loadClaim()
            assertNotNull("the load-more did not fail", MiscTestSupport.waitFor { claims.result.value?.takeIf { !it.success } })
        }
        // Runs after whileServerAway has returned, so this load-more goes to the running server.
        claims.loadClaim()
        assertNotNull("the next load-more did not end", MiscTestSupport.waitFor { claims.result.value?.takeIf { it.success } })
        assertNotNull("the claims were dropped", MiscTestSupport.viewWithText(records, "认领《Placeholder comic》"))
        // Walks up from the matched text view through its parents to the first one that has a
        // click listener; first throws if none of them has one.
        generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

        val detail = MiscTestSupport.openStarted()
        assertTrue(detail is ClaimDetailActivity)
        // Waits for the detail request to fill in the status text.
        val status = MiscTestSupport.waitFor { detail.findViewById<TextView>(R.id.statusTextView).text.toString().takeIf { it.isNotEmpty() } }
        assertEquals("未通过", status)
        assertEquals("880002", detail.findViewById<ClaimFromItemView>(R.id.chumanNumItemView).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.showRejectReasonBtn).visibility)
        // The drawable is polled for because the screenshot can arrive after the detail text is
        // shown.
        assertNotNull("the screenshot did not show", MiscTestSupport.waitFor { detail.findViewById<ImageView>(R.id.snapshotView).drawable })
    }
}
