/*
 * Immutable value holding an integer type code and an optional title.
 */
package com.evneren.flash.model.activity

data class GuardText(
        val type:Int,
        val title:String?
)
