/*
 * Holds the mutable tracking state for one page: its IDs, its display time, an optional values
 * array, and a stack of BiTabInfo entries for the tabs inside the page. The two nested selectors
 * are reusable singleton functions that turn a BiTabInfo into its name or its ID, wherever a
 * (BiTabInfo) -> String is expected.
 */
package com.evneren.flash.utils.analytics

import androidx.lifecycle.Lifecycle
import java.util.Arrays
import java.util.Stack

/**
 * BI页面信息
 */
class BiPageInfo(val autoTrackDisplay: String, val autoTrackQuit: String) :
    QuitEventBase() {

    /**
     * 当前页面ID
     */
    var pageId = ""

    /**
     * 来源页面ID
     */
    var sourcePageId = ""

    /**
     * tab信息栈
     */
    val tabInfoStack = Stack<BiTabInfo>()

    /**
     * 页面展示时间
     */
    var displayTime: Long = -1

    /**
     * Printed through Arrays.toString, so a null array shows as "null" rather than failing.
     */
    var values: Array<out String>? = null

    var pageName: String? = null

    var reserved: String = ""

    /**
     * 触发时机，默认[Lifecycle.Event.ON_RESUME]
     */
    var lifecycleEvent = Lifecycle.Event.ON_RESUME

    var refererPage: String = ""

    var pageParam: String = ""

    /**
     * Only code inside this class can call this constructor, and it leaves both auto-track event
     * names empty.
     */
    private constructor() : this("", "")

    override fun toString(): String {
        // pageName, lifecycleEvent, refererPage and pageParam are not included in this text.
        return "BiPageInfo(autoTrackDisplay='$autoTrackDisplay', autoTrackQuit='$autoTrackQuit', pageId='$pageId', sourcePageId='$sourcePageId', tabInfoStack=$tabInfoStack, displayTime=$displayTime, values=${Arrays.toString(
            values
        )}, reserved=$reserved)"
    }

    /**
     * Maps each tab to its tabName, for example when joining the names in tabInfoStack.
     */
    internal class TabNameSelector : (BiTabInfo) -> String {
        override fun invoke(p1: BiTabInfo): String {
            return p1.tabName
        }

        companion object {
            @JvmField
            val instance: TabNameSelector = TabNameSelector()
        }

    }

    /**
     * Same pattern as TabNameSelector, but it yields tabId.
     */
    internal class TabIdSelector : (BiTabInfo) -> String {
        override fun invoke(p1: BiTabInfo): String {
            return p1.tabId
        }

        companion object {
            @JvmField
            val instance: TabIdSelector = TabIdSelector()
        }
    }

}
