/*
 * Uses UserSpaceFragment unchanged for the home tab, tagged with BiPage display event disp_002 and
 * quit event quit_002.
 */
package com.evneren.flash.ui.home

import com.evneren.flash.ui.userspace.UserSpaceFragment
import com.evneren.flash.utils.analytics.BiPage

@BiPage(displayEvent = "disp_002", quitEvent = "quit_002")
class HomeUserSpaceFragment : UserSpaceFragment() {
    companion object
}
