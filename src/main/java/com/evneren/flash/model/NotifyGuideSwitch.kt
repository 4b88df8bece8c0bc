/*
 * Wraps the notification guide switch status that Gson reads from JSON.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class NotifyGuideSwitch(@SerializedName("status")
                             var status: Int? = 0)
