/*
 * Wraps a numeric status and reports whether it equals CORRECT.
 */
package com.evneren.flash.model.claim

data class ChumaNumberStatus(val status: Int) {
    val isCorrect: Boolean get() = status == CORRECT

    companion object {
        /**
         * 有效
         */
        const val CORRECT = 1
    }
}
