/*
 * Source-retained annotation whose companion holds the Int creation-type codes: 1 for image, 2 for
 * video, 3 for copy.
 */
package com.evneren.flash.model.creation

@Retention(AnnotationRetention.SOURCE)
annotation class CreationType {
    companion object {
        /**
         * 图片
         */
        const val IMAGE = 1

        /**
         * 视频
         */
        const val VIDEO = 2

        /**
         * 复制
         */
        const val COPY = 3
    }
}
