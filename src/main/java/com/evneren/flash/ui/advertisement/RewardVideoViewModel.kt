/*
 * Holds the reward video screen's state so a cached ad and the consent flag survive a
 * configuration change. At creation it reads a flag stored in SharedPreferences to decide whether
 * the first-time tip dialog is needed.
 */
package com.evneren.flash.ui.advertisement

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.evneren.flash.config.BooleanPreference
import com.evneren.flash.data.repository.AdRepository
import com.evneren.flash.utils.EventLiveData

class RewardVideoViewModel(
        val adsRepo:AdRepository,
        private val sharedPreference: SharedPreferences
):ViewModel(){

    /**
     * True means a loaded ad may play at once; it is false only while the first-time dialog still
     * awaits confirmation.
     */
    var alreadyShown: Boolean

    /**
     * Stored under "reward_video_shown" with a default of false, so it persists across launches.
     */
    var rewardVideoHasShown by BooleanPreference(sharedPreference,"reward_video_shown",false)

    var currentAd: TTRewardVideoAd? = null

    val adLiveData = MutableLiveData<TTRewardVideoAd>()

    val loadingLiveData = MutableLiveData<Boolean>()

    val toastEvent = EventLiveData<String>()

    val showDialogLiveData = MutableLiveData<Boolean>()

    init {

        if (rewardVideoHasShown != true){
            showDialogLiveData.setValue(true)
            alreadyShown = false
        }else{
            alreadyShown = true
        }

    }
}
