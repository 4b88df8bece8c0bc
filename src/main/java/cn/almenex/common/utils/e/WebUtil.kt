package cn.almenex.common.utils.e

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.io.InputStream
import java.net.URL

/**
 * Opens network streams for downloads. Both return null when the address cannot be read.
 */
object WebUtil {
    private val client by lazy { OkHttpClient() }

    /** The body of [url] read through URLConnection. */
    @JvmStatic
    fun openStream(url: String): InputStream? {
        return try {
            URL(url).openStream()
        } catch (e: IOException) {
            null
        }
    }

    /** The body of [url] read through OkHttp; null on a failed call or an unsuccessful answer. */
    @JvmStatic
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
