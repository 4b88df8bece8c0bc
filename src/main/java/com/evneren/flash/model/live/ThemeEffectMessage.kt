/*
 * A "theme_effect" message from a user, carrying a LiveEffect payload under "data".
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

class ThemeEffectMessage(
    user: Message.UserInfo,
    data: LiveEffect
) : Message("theme_effect", user) {
    @SerializedName("data")
    var data: LiveEffect = data
}
