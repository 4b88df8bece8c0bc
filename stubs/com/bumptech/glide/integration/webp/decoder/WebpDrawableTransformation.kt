// Stand-in for GlideWebpDecoder (com.github.zjupure:webpdecoder): applies a bitmap transformation to animated
// WebP frames. Without the decoder no WebpDrawable reaches it, so the resource is passed on as it is.
package com.bumptech.glide.integration.webp.decoder

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import java.security.MessageDigest

class WebpDrawableTransformation(private val wrapped: Transformation<Bitmap>) : Transformation<WebpDrawable> {

    override fun transform(context: Context, resource: Resource<WebpDrawable>, outWidth: Int, outHeight: Int): Resource<WebpDrawable> = resource

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        wrapped.updateDiskCacheKey(messageDigest)
    }

    override fun equals(other: Any?): Boolean = other is WebpDrawableTransformation && other.wrapped == wrapped

    override fun hashCode(): Int = wrapped.hashCode()
}
