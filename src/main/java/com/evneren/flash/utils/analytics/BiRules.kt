/*
 * Sends page events to BiManager on one background thread. A rule string is comma-separated as
 * pageName,pageId,sourcePageId,eventName, and the first trackEvent also reads an optional fifth
 * part. The executor has a single thread, so every queued event and runAsync block runs one at a
 * time, in the order it was submitted.
 */
package com.evneren.flash.utils.analytics

import cn.almenex.common.utils.Logger
import com.google.gson.JsonObject
import com.evneren.lib.bi.BiManager
import java.util.concurrent.Executors

/**
 * 规则
 */
object BiRules {

    private val executor = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun trackEvent(rule: String, vararg values: String) = executor.execute {
        val parts = rule.split(",")
        // Destructuring needs at least four parts. A rule like "home,p1,p0" has only three, so it
        // throws on the executor thread, and the caller is not told.
        val (pageName, pageId, sourcePageId, eventName) = parts
        // 第五段为可选的scene_id
        val sceneId = parts.getOrNull(4)
        Logger.info("BiRules", "trackEvent:rule=$rule, values = ${values.contentToString()}")
        val prop = JsonObject()
        // An absent or empty fifth part adds no scene_id. For example, "a,b,c,d," splits into a
        // fifth part of "", so it is skipped.
        if (!sceneId.isNullOrEmpty()) {
            prop.addProperty("scene_id", sceneId)
        }
        BiManager.trackPageEventV2(eventName, 1, pageName, pageId, sourcePageId, prop, *values)
    }

    @JvmStatic
    fun trackEvent(rule: String, keyValues: Map<String, String>, vararg values: String) = executor.execute {
        // Any fifth part is ignored here, and only the keyValues entries go into the properties.
        val (pageName, pageId, sourcePageId, eventName) = rule.split(",")
        Logger.info("BiRules", "trackEvent:rule=$rule, keyValues = $keyValues")
        val prop = JsonObject()
        keyValues.forEach {
            prop.addProperty(it.key, it.value)
        }
        BiManager.trackPageEventV2(eventName, 1, pageName, pageId, sourcePageId, prop, *values)
    }

    /**
     * Shares the event queue, so the block runs only after every event submitted before it.
     */
    @JvmStatic
    fun runAsync(block: () -> Unit) = executor.execute(block)
}
