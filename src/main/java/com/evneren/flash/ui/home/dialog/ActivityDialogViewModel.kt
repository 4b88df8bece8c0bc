/*
 * Holds the shared state for ActiveDialogFragment. ActivityDataConsumer takes data from an RxJava
 * stream, reports it, publishes it to dialogData and sets closeEvent to say whether there is an
 * image to show. The fragment then reads dialogData and sets closeEvent back to false. The
 * disposables are disposed in onCleared.
 */
package com.evneren.flash.ui.home.dialog

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.TaskRepository
import com.evneren.flash.model.activity.ActivityDialogData
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil

class ActivityDialogViewModel(val taskRepository: TaskRepository) : ViewModel() {

    val disposables = CompositeDisposable()
    val dialogData = MutableLiveData<ActivityDialogData>()
    val closeEvent = MutableLiveData<Boolean>()

    var enabled = true

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /**
     * This is 0 when no dialog data has arrived.
     */
    val alertId: Int
        get() {
            return dialogData.value?.alertId ?: 0
        }

    val sceneId: String
        get() {
            return dialogData.value?.scenceId ?: ""
        }

    /**
     * Does nothing unless there is data, a first image, a view context and a jumpUrl; only then it
     * opens the web view and sets closeEvent to false.
     */
    fun onJumpClick(view: View?) {
        val data = dialogData.value ?: return
        data.imageList?.firstOrNull()?.apply {
            val context = view?.context ?: return
            val jumpUrl = jumpUrl ?: return
            AppRouter.openWebView(context, jumpUrl, data.title ?: "")
            closeEvent.setValue(false)
        }
    }

    class ActivityDataConsumer<T>(private val viewModel: ActivityDialogViewModel) : Consumer<T> {

        override fun accept(data: T) {
            // Any T that is not ActivityDialogData throws ClassCastException here.
            val data = data as ActivityDialogData
            if (data.scenceId != null && data.actId != null) {
                // The scene and act are stored only when both ids are present.
                BiUtil.putSceneAct(data.scenceId ?: "", data.actId ?: "")
            }
            BiTracker.trackPageActionWithParams("001",
                    "check",
                    "feed_rec",
                    "activity_pop_info", BiTracker.buildActParams(data.actId
                    ?: "", data.scenceId ?: ""))
            // dialogData is posted, but closeEvent is set directly, so accept must run on the main
            // thread, and closeEvent observers can run before dialogData holds this value.
            viewModel.dialogData.postValue(data)
            // This is true only when the first image has a non-empty titleImage.
            viewModel.closeEvent.setValue(!data.imageList?.firstOrNull()?.titleImage.isNullOrEmpty())

        }
    }


}
