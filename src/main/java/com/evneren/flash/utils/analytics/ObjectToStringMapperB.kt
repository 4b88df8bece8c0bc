package com.evneren.flash.utils.analytics

object ObjectToStringMapperB : (Any?) -> String {
    override fun invoke(p1: Any?): String {
        // Null becomes the string "null", not an empty string.
        return p1.toString()
    }
}
