/*
 * Base dialog fragment that Dagger injects on attach and that hands its injected injector to child
 * fragments. showAllowingStateLoss shows the dialog through a commit that tolerates state loss,
 * after first removing any earlier add of the same instance.
 */
package com.cyvario.app.base

import android.content.Context
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.AndroidSupportInjection
import dagger.android.support.HasSupportFragmentInjector
import javax.inject.Inject

open class BaseDialogFragment : DialogFragment(), BackPressHandler, HasSupportFragmentInjector {
    @Inject
    lateinit var childFragmentInjector: DispatchingAndroidInjector<Fragment>

    override fun onAttach(context: Context) {
        // A subclass that overrides isInjectEnabled to false skips injection, so
        // childFragmentInjector stays uninitialized and supportFragmentInjector throws if called.
        if (isInjectEnabled) {
            AndroidSupportInjection.inject(this)
        }
        super.onAttach(context)
    }

    override fun supportFragmentInjector(): AndroidInjector<Fragment> {
        return childFragmentInjector
    }

    open val isInjectEnabled: Boolean
        get() = true

    override fun onBackPressed(): Boolean {
        return false
    }

    fun showAllowingStateLoss(manager: FragmentManager, tag: String) {
        if (manager.isDestroyed || manager.isStateSaved) return
        try {
            // Removing this instance and executing pending transactions first clears any previous
            // add, so the add below does not find it still attached; failures here are ignored.
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
            manager.executePendingTransactions()
        } catch (ignored: Exception) {

        }
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        try {
            ft.commitAllowingStateLoss()
        } catch (ex: Exception) {
            Log.e("BaseDialogFragment", "showAllowingStateLoss", ex)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
