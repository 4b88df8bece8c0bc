/*
 * Identifies one tab by its name, its ID and the hash of its fragment.
 */
package com.evneren.flash.utils.analytics

data class BiTabInfo(
    var tabName: String,
    var tabId: String,
    private var fragmentHash: Int
) : QuitEventBase() {

    fun matchesTab(tab: TabInfo): Boolean {
        // For a match, tab.hashCode() must equal the fragmentHash given at construction.
        return tabName == tab.getTabName() && tabId == tab.getTabId() && fragmentHash == tab.hashCode()
    }

}
