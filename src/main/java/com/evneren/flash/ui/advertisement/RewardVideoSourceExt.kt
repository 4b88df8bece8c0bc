package com.evneren.flash.ui.advertisement

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.evneren.flash.data.repository.AdRepository
import io.reactivex.Observable

/** One rewarded video for [slot] (AdRepository.RewardVideoSource), emitted when it has loaded. */
fun AdRepository.rewardVideoSource(slot: AdSlot): Observable<TTRewardVideoAd> =
    Observable.create(AdRepository.RewardVideoSource(this, slot))
