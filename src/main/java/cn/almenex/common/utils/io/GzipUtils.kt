/*
 * Reads a whole gzip stream into memory and returns the decompressed bytes; use closes the gzip
 * stream, and with it the given stream, even when copying throws.
 */
package cn.almenex.common.utils.io

import cn.almenex.common.utils.IoUtils
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.GZIPInputStream

object GzipUtils {
    @JvmStatic
    @Throws(IOException::class)
    fun decompress(stream: InputStream): ByteArray {
        val bos = ByteArrayOutputStream()
        GZIPInputStream(stream).use { input ->
            IoUtils.copyStream(input, bos)
        }
        return bos.toByteArray()
    }
}
