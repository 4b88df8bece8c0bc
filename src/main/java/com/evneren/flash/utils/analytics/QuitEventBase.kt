/*
 * Base class for quit events: a mutable type and one QuitExtData instance.
 */
package com.evneren.flash.utils.analytics

import com.evneren.lib.bi.ActionEventV3

abstract class QuitEventBase {
    var type: Int=0
    val quitExtData = ActionEventV3.QuitExtData()
}
