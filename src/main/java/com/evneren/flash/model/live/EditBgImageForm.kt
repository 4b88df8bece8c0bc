/*
 * Collects background image changes as string maps: new images carry only a url, while edits also
 * carry an id.
 */
package com.evneren.flash.model.live

class EditBgImageForm() {

    val data: MutableList<Map<String, String>> = ArrayList()

    constructor(vararg url: String) : this() {
        url.forEach {
            addImage(it)
        }
    }

    fun addImage(url: String) {
        data.add(mapOf("title_image" to url))
    }

    fun editImage(id: String, url: String) {
        // Drops earlier edits for this id so each id appears only once.
        data.removeAll { it["id"] == id }
        data.add(mapOf("id" to id, "title_image" to url))
    }
}
