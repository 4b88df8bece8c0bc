package cn.almenex.common.utils.e

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.io.InputStream
import java.net.URL

/** Plain HTTP(S) reads. */
object WebUtil {
    private val client by lazy { OkHttpClient() }

    /** The body of [url]; the caller closes the stream. */
    fun openStream(url: String): InputStream = URL(url).openStream()

    /**
     * The body of [url] read through OkHttp, or null when the call fails or the answer is not a
     * success; the caller closes the stream.
     */
    fun getOkStream(url: String): InputStream? {
        return try {
            val response = client.newCall(Request.Builder().url(url).build()).execute()
            if (response.isSuccessful) {
                response.body()?.byteStream()
            } else {
                response.close()
                null
            }
        } catch (e: IOException) {
            null
        }
    }
}
