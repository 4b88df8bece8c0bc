package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of api/user_tag/check_disabled_word and api/user/check_nickname_disabled_word: the
 * status of the checked text: false when it holds a disabled word.
 */
data class TagStatus(
    @SerializedName("status") val status: Boolean = true
)
