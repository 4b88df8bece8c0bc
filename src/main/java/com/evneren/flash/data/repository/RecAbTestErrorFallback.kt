/*
 * Logs a failed load under the ABTestRepo tag and substitutes fixed default test data, so
 * loadRecAbTest emits a value instead of an error.
 */
package com.evneren.flash.data.repository

import cn.almenex.common.utils.Logger
import com.evneren.flash.model.feed.RecAbTestData
import com.evneren.flash.model.feed.StyleAbTest
import io.reactivex.functions.Function

object RecAbTestErrorFallback : Function<Throwable, RecAbTestData> {
    override fun apply(error: Throwable): RecAbTestData {
        Logger.reportError("ABTestRepo", "loadRecAbTest", error)
        return RecAbTestData(StyleAbTest(), StyleAbTest("", 2))
    }
}
