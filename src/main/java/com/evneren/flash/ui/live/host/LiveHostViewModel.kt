/*
 * Holds the host screen's live statistics as string LiveData, together with the room id and the
 * live repository.
 */
package com.evneren.flash.ui.live.host

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evneren.flash.data.repository.LiveRepository

// 使用LiveData进行Observer观察变化更新UI
class LiveHostViewModel(internal val liveRepo: LiveRepository) : ViewModel() {

    /**
     * Each value here is stored already formatted for display, and StatConsumer writes them.
     */
    val liveNum = MutableLiveData<String>()
    val duration = MutableLiveData<String>()
    val goldAmount = MutableLiveData<String>()
    val followTotal = MutableLiveData<String>()
    var roomId = ""
}
