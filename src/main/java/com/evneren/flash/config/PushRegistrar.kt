package com.evneren.flash.config

import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * PushLib's reporter (client-id binding and message behaviour): posts the form as JSON to
 * serverUrl + path on the app's shared OkHttpClient. The call is asynchronous; the result is only
 * logged, as in PushLib's own default reporter.
 */
class PushRegistrar(
    private val httpClientProvider: HttpClientProvider,
    private val serverUrl: String
) : (String, Map<String, Any>) -> Unit {

    override fun invoke(path: String, form: Map<String, Any>) {
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            JSONObject(form).toString()
        )
        val request = Request.Builder()
            .url("$serverUrl$path")
            .header("Accept", "application/json")
            .post(body)
            .build()
        httpClientProvider.getHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("PushRegistrar", "post $path failed", e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }
}
