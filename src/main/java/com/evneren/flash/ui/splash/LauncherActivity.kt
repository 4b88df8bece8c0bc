/*
 * Splash screen that shows loading, error or channel artwork while the launcher view model works
 * through startup. onCreate subscribes to the state stream before it hands the launch intent to
 * the view model, so states emitted during handling reach the screen. Both subscriptions are
 * disposed with the lifecycle. A finished state routes home and closes the splash, an error offers
 * a reload that repeats intent handling, and new intents are passed on the same way.
 */
package com.evneren.flash.ui.splash

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.lib.bi.PageIdProvider
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_launcher.*

class LauncherActivity : BaseActivity(), PageIdProvider {
    companion object {
        private fun getViewModel(activity: LauncherActivity): LauncherViewModel
                = activity.viewModel
        /**
         * Home routing goes through prepareApp before finish, and the no-op animations are set
         * after finish so the splash closes without a transition.
         */
        private fun navigateHome(activity: LauncherActivity) {
            Logger.info("LauncherActivity", "toHome")
            LauncherViewModel.prepareApp(activity)
            activity.finish()
            activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
        }
    }

    private lateinit var viewModel: LauncherViewModel

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.activity_launcher)
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory)
                                        .get(LauncherViewModel::class.java)

        // Subscribed before handleIntent so no state pushed by the subject is missed; values
        // arrive deduplicated and on the main thread.
        viewModel.stateSource.observeState()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(Consumer {
                when(it) {
                    LauncherViewModel.STATE_ERROR -> {
                        stateView.showError(getString(R.string.error_msg_network))
                    }
                    LauncherViewModel.STATE_FINISHED -> {
                        navigateHome(this)
                    }
                    LauncherViewModel.STATE_INIT -> {
                        stateView.showLoading()
                    }
                }
            })

        viewModel.intentHandler.handleIntent(intent)

        val channelContext = this
        Observable.just(viewModel.appRepo.channelImage)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(Consumer {
                val imageView = channelImageView
                // A zero resource id means the channel has no artwork, so the view is hidden.
                if (it == 0) {
                    imageView.visibility = View.GONE
                } else {
                    imageView.visibility = View.VISIBLE
                    channelImageView.setImageResource(it)
                }
            })
        // Reload repeats intent handling, and because this is no longer the first run the view
        // model first emits STATE_INIT, which switches the view back to loading.
        stateView.onReloadClickListener = View.OnClickListener {
            getViewModel(channelContext).intentHandler.handleIntent(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) viewModel.intentHandler.handleIntent(intent)
    }

    override fun getPageId(): String = "null"
}
