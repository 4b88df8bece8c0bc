/*
 * Contract for tabs that expose a display name and an optional id.
 */
package com.evneren.flash.utils.analytics

interface TabInfo {
    fun getTabName(): String
    fun getTabId(): String?
}
