/*
 * Lets the page's uploadImage call have the user pick an image, which is copied into the cache
 * directory, uploaded, and returned to the page later. doInvoke stores the call id and the
 * requested width and height in fields and starts the picker. onActivityResult, matched by its
 * request code, reads those fields. Only one pending call is tracked, so a second call replaces
 * the first one's id.
 */
package com.evneren.flash.ui.web

import android.app.Activity
import android.content.Intent
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.data.upload.UploaderProvider
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject
import java.io.File

/**
 * JS `upLoadImg([width, height])` (`uploadImage`): the user picks a picture, it is uploaded with
 * the default uploader while the host shows its progress dialog, and the address goes back to the
 * page as the call's result {url, width, height}.
 */
class UploadImageWebApi(
    host: HostCallbacks,
    private val uploaderProvider: UploaderProvider,
    private val currentUser: UserProfileRepository
) : HostedWebHandler(host) {

    companion object {
        /**
         * Request code that onActivityResult matches to recognise this handler's picker result.
         */
        private const val REQUEST_PICK_IMAGE = 0x7e1
    }

    /**
     * Id of the pending JS call. Each call overwrites it, so an earlier unanswered call is never
     * resolved.
     */
    private var requestId = ""
    private var width = 0
    private var height = 0

    override fun getMethodNames(): Array<String> = arrayOf("uploadImage")

    override fun doInvoke(methodName: String, callId: String, data: JSONObject): Any? {
        val activity = getHost()?.getHostActivity() ?: return null
        if (getHost()?.isLoggedIn() == true) return false
        requestId = callId
        width = data.optInt("width")
        height = data.optInt("height")
        webInterface?.post {
            activity.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_IMAGE)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns false for other request codes so this handler does not claim their results.
        if (requestCode != REQUEST_PICK_IMAGE) return false
        val uri = data?.data
        val context = context
        // A cancelled pick, a missing uri or no context cancels the pending JS call so it does not
        // stay waiting.
        if (resultCode != Activity.RESULT_OK || uri == null || context == null) {
            webInterface?.cancelInvoke(requestId)
            return true
        }
        // The picked content is copied into a timestamped cache file so the uploader receives a
        // File.
        val file = File(context.cacheDir, "upload_${System.currentTimeMillis()}.jpg")
        try {
            context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        } catch (e: Exception) {
            ToastUtils.show("图片读取失败")
            webInterface?.cancelInvoke(requestId)
            return true
        }
        val key = "h5/${currentUser.getUserProfile().userId}/${file.name}"
        // Captured now so the async callbacks still answer this call if requestId changes before
        // the upload ends.
        val id = requestId
        getHost()?.setScreenOrientation(0)
        // Added to disposables and observed on the main thread. Success answers {url, width,
        // height}; failure shows a toast and cancels the call.
        disposables.add(uploaderProvider.defaultUploader().uploadAsync(file, key)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ url ->
                getHost()?.reloadPage()
                val result = JSONObject()
                result.put("url", url)
                result.put("width", width)
                result.put("height", height)
                webInterface?.sendInvokeResult(id, result)
            }, {
                getHost()?.reloadPage()
                ToastUtils.show("图片上传失败")
                webInterface?.cancelInvoke(id)
            }))
        return true
    }
}
