/*
 * Loads the recommendation A/B test data for scene "2002" and publishes it into a BehaviorSubject
 * held in the companion object, so every instance shares it. The API reply is unwrapped by
 * ExtractRecAbTestFunction. A failure is replaced by RecAbTestErrorFallback. The result is
 * delivered on the main thread, where ApplyAbTestConsumer pushes it into the subject. Building a
 * repository subscribes to user changes, and each distinct change triggers a reload.
 */
package com.evneren.flash.data.repository

import cn.almenex.common.utils.Logger
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.flash.data.api.ContentApi
import com.evneren.flash.model.feed.RecAbTestData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class AbTestRepository(
    private val feedService: ContentApi,
    private val currentUser: UserProfileRepository,
    private val appPreference: AppPreferencesImpl
) {

    fun loadRecAbTest(): Observable<RecAbTestData> {
        val abTestParams = mapOf("scene_id" to "2002")
        return feedService.getRecAbTest(abTestParams)
            .map(ExtractRecAbTestFunction)
            .onErrorReturn(RecAbTestErrorFallback)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(ApplyAbTestConsumer)
    }

    private fun refreshRecAbTest() {
        val deviceId = appPreference.getDeviceId()
        Logger.info("ABTestRepo", "refreshRecAbTest:$deviceId")
        if (!deviceId.isNullOrEmpty()) {
            // The subscriber does nothing with the value; subscribing is what starts the request
            // and the subject update.
            loadRecAbTest().subscribe(InvokeCallbackConsumer<RecAbTestData>())
        }
    }

    init {
        // The loop skips repeated equal emissions, and a reload only runs once a device id is
        // stored.
        currentUser.observeChanges(11)
            .distinctUntilChanged()
            .subscribe { refreshRecAbTest() }
    }

    companion object AbTestUtil {

        /**
         * This is null until the first load emits, so getReadActId then yields an empty string.
         */
        fun getRecAbTest() = recAbTestSubject.value
        fun getReadActId() = getRecAbTest()?.copperRewardShowTypeAbTest?.actId ?: ""
        fun getRecAbTestParams() = mapOf(
            "act_id" to getReadActId(),
            "scene_id" to "2002"
        )

        private val recAbTestSubject = BehaviorSubject.create<RecAbTestData>()

        fun getRecAbTestSubject(): BehaviorSubject<RecAbTestData> = recAbTestSubject

        fun observeRecAbTest(): Observable<RecAbTestData> = recAbTestSubject.distinctUntilChanged()

    }
}
