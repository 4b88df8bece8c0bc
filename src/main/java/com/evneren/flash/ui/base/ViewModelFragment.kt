/*
 * Base dialog fragment that resolves ViewModels through viewModelProviderFactory. The factory is
 * lateinit and must be assigned before either helper runs. provideViewModel scopes the instance to
 * this fragment.
 */
package com.evneren.flash.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.cyvario.app.base.BaseDialogFragment

abstract class ViewModelFragment: BaseDialogFragment() {
    lateinit var viewModelProviderFactory: ViewModelProvider.Factory

    inline fun <reified VM : ViewModel> provideViewModel(): VM {
        return ViewModelProviders.of(this, viewModelProviderFactory).get(VM::class.java)
    }

    /**
     * The instance is stored in the host activity, so every fragment of that activity gets the
     * same one. requireActivity throws if the fragment is not attached.
     */
    inline fun <reified VM : ViewModel> provideActivityViewModel(): VM {
        return ViewModelProviders.of(requireActivity(), viewModelProviderFactory).get(VM::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
