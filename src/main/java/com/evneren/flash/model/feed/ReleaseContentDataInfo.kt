/*
 * Wraps a ReleaseContentData under the JSON key "info" for Gson parsing.
 */
package com.evneren.flash.model.feed

import com.google.gson.annotations.SerializedName

data class ReleaseContentDataInfo(@SerializedName("info") val info: ReleaseContentData)
