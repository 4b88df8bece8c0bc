/*
 * A Glide model loader that turns an EmojiTextModel's tag into an address through
 * EmojiHelper.getEmojiUrl. It then hands the fetch to the Uri-to-InputStream loader that the
 * nested Factory takes from Glide's registry.
 */
package com.evneren.flash.widget.emoji

import android.net.Uri
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.evneren.flash.data.repository.EmojiRepository
import java.io.InputStream

/**
 * 从[Uri]加载资源
 *
 * 该类是将[EmojiTextModel]形式的数据转换为表情图片的[Uri], 再交给[Uri]加载器加载
 *
 */
class EmojiUriModelLoader(private val uriLoader: ModelLoader<Uri, InputStream>) : ModelLoader<EmojiTextModel, InputStream> {
    override fun handles(model: EmojiTextModel): Boolean {
        return true
    }

    /**
     * When no address resolves, the emoji packages are asked to refresh and null is returned, so
     * this request fetches nothing. getEmojiUrl runs on every call and consults its cache before
     * the database.
     */
    override fun buildLoadData(model: EmojiTextModel, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? {
        val emojiUrl = EmojiHelper.getEmojiUrl(model.text)
        if (emojiUrl != null) {
            return uriLoader.buildLoadData(Uri.parse(emojiUrl), width, height, options)
        }
        // 找不到表情地址时刷新表情包数据
        EmojiRepository.getInstance()?.refreshEmojiPackages()
        return null
    }


    class Factory : ModelLoaderFactory<EmojiTextModel, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<EmojiTextModel, InputStream> {
            return EmojiUriModelLoader(multiFactory.build(Uri::class.java, InputStream::class.java))
        }

        override fun teardown() {
        }
    }
}
