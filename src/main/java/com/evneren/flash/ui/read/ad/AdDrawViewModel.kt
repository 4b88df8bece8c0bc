/*
 * Loads one native express ad through AdRepository, renders it and publishes it in adLiveData,
 * with failures going to errorMessage and tracking events to eventData. loadAd runs the request on
 * the io scheduler and passes the first ad to renderAd on the main thread. A render success
 * publishes the ad at once when isActive is set, or parks the publish in pendingAction otherwise.
 * clearAd, which onCleared also runs, ends any load in flight and destroys the held ad.
 */
package com.evneren.flash.ui.read.ad

import android.content.Context
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.almenex.common.utils.Logger
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.evneren.flash.data.repository.AdRepository
import com.evneren.flash.utils.EventLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AdDrawViewModel(private val adsRepo: AdRepository,
                      private val context: Context) : ViewModel() {

    val adLiveData = MutableLiveData<TTNativeExpressAd>()
    val errorMessage = MutableLiveData<String>()
    /**
     * Each event is a name paired with its arguments, e.g. "ad_007" with ["fail"].
     */
    val eventData = EventLiveData<Pair<String, Array<Any>>>()

    private var loadDisposable: Disposable? = null

    /**
     * Read at render success to choose between publishing the ad now and storing the publish in
     * pendingAction.
     */
    var isActive = false
    var pendingAction: (() -> Unit)? = null
    var loadTime = 0L
    var maxProgress = 0F

    fun clearAd() {
        loadDisposable?.dispose()
        adLiveData.value?.destroy()
        // postValue applies the null later on the main thread, so until then adLiveData.value
        // still returns the destroyed ad and loadAd returns false.
        adLiveData.postValue(null)
    }

    /**
     * Returns false without loading while an ad is held. Sizes are converted from pixels to dp,
     * e.g. density 3.0 with a 1080 px width and maxHeight 1800 gives 360 by 600 dp.
     */
    fun loadAd(maxHeight: Int): Boolean {
        if (adLiveData.value != null) {
            return false
        }
        eventData.setValue("ad_006" to arrayOf())
        val density = context.resources.displayMetrics.density
        val widthDp = context.resources.displayMetrics.widthPixels / density
        val maxHeightDp = maxHeight / density
        Logger.d("AdDrawViewModel", "load:width:${context.resources.displayMetrics.widthPixels}, height=$maxHeight")
        // Drops an earlier request still in flight, so only the latest one can reach renderAd.
        loadDisposable?.dispose()
        loadDisposable = adsRepo.loadExpressAds(widthDp, maxHeightDp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    Logger.errorWithThrowable("AdDrawViewModel", "加载Draw广告失败", it)
                    errorMessage.value = "数据加载失败"
                    eventData.setValue("ad_007" to arrayOf("fail"))
                }
                .subscribe({
                    eventData.setValue("ad_007" to arrayOf("success"))
                    renderAd(it.first())
                }, { })
        return true
    }

    override fun onCleared() {
        clearAd()
        super.onCleared()
    }

    private fun renderAd(ad: TTNativeExpressAd) {
        Logger.d("AdDrawViewModel", "initData")
        ad.setCanInterruptVideoPlay(false)
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) {
                eventData.setValue("ad_010" to arrayOf(ad.interactionType))
            }

            override fun onAdShow(view: View?, type: Int) {
                eventData.setValue("ad_009" to arrayOf())
            }

            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                if (isActive) {
                    adLiveData.value = ad
                } else {
                    // Publish the ad once the screen becomes active
                    pendingAction = {
                        adLiveData.value = ad
                    }
                }
                eventData.setValue("ad_008" to arrayOf("success"))
            }

            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                Logger.e("AdDrawViewModel", "initData#onRenderFail:$msg, $code")
                errorMessage.value = "数据加载失败"
                eventData.setValue("ad_008" to arrayOf("fail"))
            }

        })
        ad.setVideoAdListener(object : TTNativeExpressAd.ExpressVideoAdListener {
            override fun onProgressUpdate(current: Long, duration: Long) {
                // Keeps the furthest fraction reached, e.g. 5000 of 20000 ms gives 0.25, and a
                // later update at 2000 ms leaves it at 0.25.
                maxProgress = kotlin.math.max(current.toFloat() / duration, maxProgress)
            }

            override fun onClickRetry() {}

            override fun onVideoAdComplete() {}

            override fun onVideoAdContinuePlay() {}

            override fun onVideoAdPaused() {}

            override fun onVideoAdStartPlay() {}

            override fun onVideoError(code: Int, extra: Int) {}

            override fun onVideoLoad() {}
        })
        // Called last, so both listeners are in place before render results arrive.
        ad.render()
    }
}
