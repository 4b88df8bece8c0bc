/*
 * Holds the follow state that Gson reads from the JSON is_follow field.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class RelationshipData(
    @SerializedName("is_follow") var followed: Int
)
