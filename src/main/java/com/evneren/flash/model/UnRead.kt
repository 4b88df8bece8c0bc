package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

/**
 * The unread part of api/app/get_module_unread: the description shown next to the user's
 * resource (income/expense) log.
 */
data class UnRead(
    @SerializedName("user_res_log_desc") val userResLogDesc: String? = null
)
