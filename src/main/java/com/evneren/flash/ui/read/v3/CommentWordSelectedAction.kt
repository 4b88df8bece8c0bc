/*
 * Only tracks the choice of a recommended comment word as "popclick_038" under eventName; the word
 * id comes before the feed's id, type and rec package id, and nothing is posted.
 */
package com.evneren.flash.ui.read.v3

import com.evneren.flash.model.CommentWord
import com.evneren.flash.utils.analytics.BiUtil

class CommentWordSelectedAction(private val fragment: ReadFragment, private val eventName: String) : (CommentWord) -> Unit {
    override fun invoke(word: CommentWord) {

        BiUtil.trackPopClick("popclick_038", popId = eventName, value = arrayOf(
                word.id, fragment.feedData?.id, fragment.feedData?.type,
                fragment.feedData?.recPackageId
        ))
    }

}
