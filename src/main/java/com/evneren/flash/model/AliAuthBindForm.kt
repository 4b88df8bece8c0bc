/*
 * Request body pairing an auth_code string with ext_content, kept as a Gson JsonObject so any
 * nested structure serializes as given.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName
import com.google.gson.JsonObject

class AliAuthBindForm(
    @SerializedName("auth_code") var authCode: String,
    @SerializedName("ext_content") var ext: JsonObject
)
