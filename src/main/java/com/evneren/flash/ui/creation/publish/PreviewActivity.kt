/*
 * Hosts a PreviewFragment in the container and passes this activity's intent extras to it
 * unchanged as its arguments. On close it plays a slide-out exit animation.
 */
package com.evneren.flash.ui.creation.publish

import android.annotation.SuppressLint
import android.os.Bundle
import com.cyvario.app.base.BaseActivity
import com.evneren.flash.R

@SuppressLint("Registered")
class PreviewActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_preview)
        val fragment = PreviewFragment().apply {
            arguments = intent.extras
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }

    override fun finish() {
        super.finish()
        // Called after super.finish() so that the transition applies to this closing activity.
        overridePendingTransition(R.anim.no_anim, R.anim.bottom_out)
    }

    companion object {
    }
}
