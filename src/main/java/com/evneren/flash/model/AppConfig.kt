/*
 * Gson-mapped configuration holding two optional switches, each left null when its JSON key is
 * absent.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

private const val TAG = "AppConfig"

class AppConfig(
    @SerializedName("chuman_login_switch")
    var chuManLoginSwitch: ChuManLoginSwitch? = null,
    @SerializedName("notify_open_guide_switch")
    var notifyGuideSwitch: NotifyGuideSwitch? = null
)
