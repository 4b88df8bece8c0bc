/*
 * Unwraps the response envelope in loadRecAbTest, passing only its data payload downstream.
 */
package com.evneren.flash.data.repository

import com.cyvario.data_sdk.model.ResponseEnvelope
import com.evneren.flash.model.feed.RecAbTestData
import io.reactivex.functions.Function

object ExtractRecAbTestFunction : Function<ResponseEnvelope<RecAbTestData>, RecAbTestData> {
    override fun apply(it: ResponseEnvelope<RecAbTestData>): RecAbTestData {
        return it.data
    }
}
