package com.evneren.flash.ui.home.dialog

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.q
import b.a.b.a_2
import b.a.d.e_2
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.TaskRepository
import com.evneren.flash.model.activity.ActivityDialogData
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil

/**
 * Holds the dialog data and close signal shared by ActiveDialogFragment through the activity
 * scope.
 */
class ActivityDialogViewModel(val taskRepository: TaskRepository) : ViewModel() {

    val disposables = a_2()
    val dialogData = q<ActivityDialogData>()
    val closeEvent = q<Boolean>()

    var enabled = true

    override fun onCleared() {
        super.onCleared()
        disposables.b()
    }

    /**
     * alertId falls back to 0 and sceneId to "" until data is set. Both feed the analytics calls.
     */
    val alertId: Int
        get() {
            return dialogData.value?.alertId ?: 0
        }

    val sceneId: String
        get() {
            return dialogData.value?.scenceId ?: ""
        }

    fun onJumpClick(view: View?) {
        // This returns early without data, a first image, a view context or a jumpUrl. closeEvent
        // gets false only after the web view is opened.
        val data = dialogData.value ?: return
        data.imageList?.firstOrNull()?.apply {
            val context = view?.context ?: return
            val jumpUrl = jumpUrl ?: return
            AppRouter.openWebView(context, jumpUrl, data.title ?: "")
            closeEvent.a(false)
        }
    }

    class ActivityDataConsumer<T>(private val viewModel: ActivityDialogViewModel) : e_2<T> {

        override fun accept(data: T) {
            // Unchecked cast: any T other than ActivityDialogData throws ClassCastException.
            val data = data as ActivityDialogData
            // The scene and act pair is stored only when both are present. The tracking call below
            // still runs, with "" in place of missing values.
            if (data.scenceId != null && data.actId != null) {
                BiUtil.putSceneAct(data.scenceId ?: "", data.actId ?: "")
            }
            BiTracker.trackPageActionWithParams("001",
                    "check",
                    "feed_rec",
                    "activity_pop_info", BiTracker.buildActParams(data.actId
                    ?: "", data.scenceId ?: ""))
            viewModel.dialogData.b(data)
            // true only when the first image has a non-empty titleImage.
            viewModel.closeEvent.a(!data.imageList?.firstOrNull()?.titleImage.isNullOrEmpty())

        }
    }


}
