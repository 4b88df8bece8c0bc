/*
 * Caches BiTracker's feed-type map once, for CommentStatsReporter's content-type code lookups.
 */
package com.evneren.flash.data.repository

import com.evneren.flash.utils.analytics.BiTracker

class CommentCodeMap {

    companion object{
        private val codeMap = BiTracker.getFeedTypeMap()
        fun getCodeMap(): Map<Int, Int> {
            return codeMap
        }
    }

}
