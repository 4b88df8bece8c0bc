package cn.almenex.common.utils.e

import java.io.InputStream
import java.net.URL

/** Plain HTTP(S) reads. */
object WebUtil {

    /** The body of [url]; the caller closes the stream. */
    fun openStream(url: String): InputStream = URL(url).openStream()
}
