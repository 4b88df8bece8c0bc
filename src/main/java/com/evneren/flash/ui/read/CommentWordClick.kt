/*
 * Logs a tap on a suggested comment word as popclick_038 under the dialog's page name, with the
 * word id first and then the current feed's id, type and package id; the word itself is not
 * posted.
 */
package com.evneren.flash.ui.read

import com.evneren.flash.model.CommentWord
import com.evneren.flash.utils.analytics.BiUtil

internal class CommentWordClick(private val fragment: ReadFragment, private val pageName: String) : (CommentWord) -> Unit {

    override fun invoke(word: CommentWord) {
        BiUtil.trackPopClick(
            "popclick_038",
            popId = pageName,
            value = arrayOf(
                word.id,
                fragment.currentFeed?.id,
                fragment.currentFeed?.type,
                fragment.currentFeed?.recPackageId
            )
        )
    }
}
