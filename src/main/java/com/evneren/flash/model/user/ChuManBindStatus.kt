/*
 * Gson model of a binding status, with a chuManId getter that extracts an identifier token from
 * bindDesc.
 */
package com.evneren.flash.model.user

import com.google.gson.annotations.SerializedName
import java.util.regex.Pattern

data class ChuManBindStatus(
    @SerializedName("bind_desc")
    var bindDesc: String? = "",
    @SerializedName("bind_title")
    var bindTitle: String? = "",
    @SerializedName("is_bind")
    var isBind: Int = 0,
    @SerializedName("switch_status")
    var switchStatus: Int = 0,
    @SerializedName("jump_url")
    var jumpUrl:String?
) {
    // Takes the first alphanumeric token of the description; otherwise strips the label text.
    val chuManId: String?
        get() {
            return bindDesc?.let { desc ->
                if (desc.isEmpty()) return ""
                val matcher = reg.matcher(desc)
                var chuManId: String? = null
                // find() takes the leftmost run of letters, digits, underscores or hyphens, so "x1
                // y2" yields "x1".
                if (matcher.find()) {
                    chuManId = matcher.toMatchResult()?.group(1)
                }
                if (chuManId == null) {
                    // Reached only when the description contains none of those characters.
                    chuManId = desc.replace("触漫号","")
                }
                return@let chuManId
            }
        }

    companion object {
        /**
         * Compiled once and shared by every instance's getter.
         */
        private val reg: Pattern =
            Pattern.compile("([A-Za-z0-9_-]+)")
    }
}
