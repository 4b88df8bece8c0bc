/*
 * Loads ads from the ad SDK as RxJava Observables that each emit one result and complete, or fail.
 * One lazily created TTAdNative serves every request, and each path checks
 * AdSdkManager.isInitialized() at subscription time before handing the SDK a listener that pushes
 * the outcome into the emitter. loadExpressAds and ExpressAdSource both load express ads but
 * differ: the first uses the draw-feed call and errors when the SDK is not ready, the second uses
 * the plain express call and completes with an empty list.
 */
package com.evneren.flash.data.repository

import android.content.Context
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.exception.ApiException as DataSdkException
import com.evneren.flash.config.AdSdkManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class AdRepository(
    private val context: Context,
    val currentUser: UserProfileRepository
) {

    /**
     * Created on first access, so AdSdkManager must be able to supply its manager by then;
     * RewardVideoSource also reaches this field through its AdRepository.
     */
    private val adNative: TTAdNative by lazy { AdSdkManager.getAdManager().createAdNative(context) }

    fun loadExpressAds(width: Float, height: Float): Observable<List<TTNativeExpressAd>> {
        // Built once per call, before any subscription, asking for a single ad sized to the given
        // width and height.
        val apiSlot = AdSlot.Builder()
            .setAdCount(1)
            .setExpressViewAcceptedSize(width, height)
            .setSupportDeepLink(true)
            .setCodeId("945045597")
            .build()
        // Nothing loads until subscription, and each subscriber starts its own SDK request.
        return Observable.create<List<TTNativeExpressAd>> { emitter ->
            if (!AdSdkManager.isInitialized()) {
                emitter.onError(ApiException(-1, "SDK未初始化"))
                return@create
            }
            adNative.loadExpressDrawFeedAd(apiSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    // A null or empty list counts as an error with code 0, so subscribers get
                    // either one non-empty list then completion, or an error.
                    if (ads != null && ads.size > 0) {
                        emitter.onNext(ads)
                        emitter.onComplete()
                        return
                    }
                    emitter.onError(ApiException(0, "数据异常"))
                }

                override fun onError(code: Int, message: String?) {
                    // SDK failures surface as the data SDK's exception type, unlike the code -1
                    // and 0 errors above, which use this package's ApiException.
                    emitter.onError(DataSdkException(code, message))
                }
            })
        }
    }

    class ExpressAdSource(private val adNative: TTAdNative, private val slot: AdSlot) :
        ObservableOnSubscribe<List<TTNativeExpressAd>>,
        TTAdNative.NativeExpressAdListener {
        /**
         * Set in subscribe and read by the callbacks, which do nothing before the first
         * subscription; subscribing twice to one instance replaces it.
         */
        private var emitter: ObservableEmitter<List<TTNativeExpressAd>>? = null

        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
            if (ads == null || ads.isEmpty()) {
                emitter?.onError(ApiException(0, "数据异常"))
            } else {
                emitter?.onNext(ads)
                emitter?.onComplete()
            }
        }

        override fun onError(code: Int, message: String?) {
            emitter?.onError(ApiException(code, message))
        }

        override fun subscribe(emitter: ObservableEmitter<List<TTNativeExpressAd>>) {
            this.emitter = emitter
            // SDK not ready: emit an empty list instead of loading
            if (!AdSdkManager.isInitialized()) {
                emitter.onNext(emptyList())
                emitter.onComplete()
                return
            }
            // Passing this as the listener routes the result back through the stored emitter.
            adNative.loadNativeExpressAd(slot, this)
        }
    }

    class RewardVideoSource(
        private val adRepository: AdRepository,
        private val slot: AdSlot
    ) :
        ObservableOnSubscribe<TTRewardVideoAd> {
        override fun subscribe(emitter: ObservableEmitter<TTRewardVideoAd>) {
            if (!AdSdkManager.isInitialized()) {
                emitter.onError(ApiException(-1, "SDK未初始化"))
                return
            }
            adRepository.adNative.loadRewardVideoAd(
                slot,
                object : TTAdNative.RewardVideoAdListener {

                    override fun onError(code: Int, message: String) {
                        emitter.onError(ApiException(code, message))
                    }

                    // Completes as soon as the ad loads, without waiting for onRewardVideoCached.
                    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                        emitter.onNext(ad)
                        emitter.onComplete()
                    }

                    override fun onRewardVideoCached() {

                    }
                }
            )
        }
    }
}
