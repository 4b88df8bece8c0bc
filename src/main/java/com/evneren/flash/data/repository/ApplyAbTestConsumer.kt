package com.evneren.flash.data.repository

import com.evneren.flash.model.feed.RecAbTestData
import com.evneren.flash.utils.analytics.BiUtil
import io.reactivex.functions.Consumer

object ApplyAbTestConsumer : Consumer<RecAbTestData> {
    override fun accept(it: RecAbTestData) {
        // The subject updates before the scene acts are recorded, so observers run first.
        AbTestRepository.getRecAbTestSubject().onNext(it)

        // Scene 2001 gets the feed style act id, or empty when there is no feed test.
        val feedActId = it.feedStyleAbTest?.actId ?: ""
        BiUtil.putSceneAct("2001", feedActId)

        // Scene 2002 takes the first non-empty act id of the read, left-right read and draw ad tests
        var actId = it.readStyleAbTest?.actId ?: ""
        if (actId.isEmpty()) {
            actId = it.leftRightReadAbTest?.actId ?: ""
        }
        if (actId.isEmpty()) {
            actId = it.drawAdvertiseAbtest?.actId ?: ""
        }
        BiUtil.putSceneAct("2002", actId)
    }
}
