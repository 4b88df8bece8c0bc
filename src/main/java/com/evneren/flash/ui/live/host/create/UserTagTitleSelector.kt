/*
 * Maps a tag to its title, used when joining the label text.
 */
package com.evneren.flash.ui.live.host.create

import com.evneren.flash.model.UserTag

internal object UserTagTitleSelector : (UserTag) -> String {
    override fun invoke(tag: UserTag): String {
        return tag.title
    }
}
