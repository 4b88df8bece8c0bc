package com.evneren.imagepicker

data class Image(val path: String, private var name: String, private var time: Long) {

    /**
     * label is outside the primary constructor, so equals, hashCode and copy ignore it.
     */
    var label: String? = null
}
