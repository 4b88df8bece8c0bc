/*
 * Base class for resource selector tabs. On attach, each one gets the ResSelectorViewModel scoped
 * to its activity, so all tabs in one activity share that model. Each tab reports its class name
 * as its tab name.
 */
package com.evneren.flash.ui.creation.res

import android.content.Context
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.utils.analytics.TabInfo

abstract class ResTabFragment : ViewModelSupportFragment(), TabInfo {

    lateinit var viewModel: ResSelectorViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The model is scoped to the activity, so viewModel is only usable once onAttach has run.
        this.viewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory).get(
            ResSelectorViewModel::class.java
        )
    }

    override fun getTabId(): String = ""
    override fun getTabName(): String = this.javaClass.name

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
