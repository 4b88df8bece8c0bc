/*
 * Request body for updating a live room, identified by liveId. Unset fields stay null, and the
 * labels are carried as one string instead of a list.
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

data class LiveUpdateForm(
    @SerializedName("live_id")
    var liveId: String,
    @SerializedName("studio_cover")
    var coverImage: String? = null,
    @SerializedName("studio_title")
    var title: String? = null,
    @SerializedName("studio_label")
    var labels: String? = null,
    @SerializedName("bgm_img")
    var bgImage: String? = null,
    @SerializedName("studio_elements")
    var themeElements: LiveTheme? = null
)
