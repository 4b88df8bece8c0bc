/*
 * Adapts a Kotlin lambda to the SDK's UpCompletionHandler, passing each completion's key, response
 * info and JSON body straight to it.
 */
package com.evneren.flash.data.upload

import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import org.json.JSONObject

internal class CompleteCallback(private val callback: (String, ResponseInfo, JSONObject?) -> Unit) :
    UpCompletionHandler {
    override fun complete(key: String, info: ResponseInfo, response: JSONObject?) {
        callback.invoke(key, info, response)
    }
}
