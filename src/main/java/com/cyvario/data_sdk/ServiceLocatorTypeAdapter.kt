package com.cyvario.data_sdk

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.annotations.Expose

/**
 * Deserialization exclusion for the app's Gson: a field marked @Expose(deserialize = false) is
 * not read (for example AnchorUser.isCurrentUser).
 */
class ServiceLocatorTypeAdapter : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        val expose = f.getAnnotation(Expose::class.java)
        return expose != null && !expose.deserialize
    }

    override fun shouldSkipClass(clazz: Class<*>): Boolean {
        return false
    }
}
