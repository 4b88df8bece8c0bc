/*
 * Tab keys and a shared timestamp format for resource selection.
 */
package com.evneren.flash.ui.creation.res

import java.text.SimpleDateFormat

object ResTabs {
val photoTab = "photo_tab"
val videoTab = "video_tab"
val dateFormat = SimpleDateFormat("yyyy-MM-dd_HHmmss")
}
