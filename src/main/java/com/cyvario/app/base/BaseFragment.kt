/*
 * Base fragment that Dagger injects on attach, before super.onAttach, and that serves its injected
 * DispatchingAndroidInjector to child fragments; back presses are not handled and return false.
 */
package com.cyvario.app.base

import android.content.Context
import androidx.fragment.app.Fragment
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.AndroidSupportInjection
import dagger.android.support.HasSupportFragmentInjector
import javax.inject.Inject

open class BaseFragment : Fragment(), BackPressHandler, HasSupportFragmentInjector {
    @Inject
    lateinit var childFragmentInjector: DispatchingAndroidInjector<Fragment>

    override fun onAttach(context: Context) {
        if (isInjectEnabled) {
            AndroidSupportInjection.inject(this)
        }
        super.onAttach(context)
    }

    override fun supportFragmentInjector(): AndroidInjector<Fragment> {
        return childFragmentInjector
    }

    /**
     * Overriding this to false skips injection; childFragmentInjector then stays uninitialized and
     * supportFragmentInjector throws if called.
     */
    open val isInjectEnabled: Boolean
        get() = true

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
