/*
 * Reads and writes the serialized profile as one JSON string.
 */
package com.cyvario.data_sdk.api

interface ProfileStorage {
    fun getSavedJson(): String?

    fun saveJson(text: String)
}
