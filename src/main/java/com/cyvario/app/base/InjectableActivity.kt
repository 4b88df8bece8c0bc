/*
 * Activity base that injects itself through Dagger and acts as the injector source for the support
 * fragments it hosts, closing with a slide-out exit animation.
 */
package com.cyvario.app.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.evneren.flash.R
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector
import javax.inject.Inject

abstract class InjectableActivity : BaseActivity(), HasSupportFragmentInjector {
    @Inject
    lateinit var supportFragmentInjector: DispatchingAndroidInjector<Fragment>

    @JvmField
    @Inject
    var frameworkFragmentInjector: DispatchingAndroidInjector<android.app.Fragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, which may restore fragments that ask this
        // activity for their injector.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun supportFragmentInjector(): AndroidInjector<Fragment> {
        return supportFragmentInjector
    }

    override fun finish() {
        super.finish()
        // Zero means no enter animation for the screen revealed.
        overridePendingTransition(0, R.anim.slide_out_right)
    }
}
