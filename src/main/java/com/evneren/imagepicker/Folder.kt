/*
 * Models an image folder whose identity is its path alone. Two folders with different names,
 * covers or images are equal when their paths match.
 */
package com.evneren.imagepicker

data class Folder private constructor(var name: String, var path: String, var cover: Image, var images: MutableList<Image>) {

    var count: Int = 0

    /**
     * The public constructor starts images as an empty list for callers to fill.
     */
    constructor(name: String, path: String, cover: Image) : this(name, path, cover, ArrayList<Image>())

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            javaClass != other?.javaClass -> false
            else -> path == (other as Folder).path
        }
    }

    override fun hashCode() = path.hashCode()
}
