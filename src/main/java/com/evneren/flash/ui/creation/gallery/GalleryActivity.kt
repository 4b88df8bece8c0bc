/*
 * Hosts a single photo selector fragment and turns its callbacks into the activity's result. The
 * launch extras give the media type, the selection count and a required filter, and these are
 * passed to the fragment on first creation. Confirming returns the chosen items under "items" with
 * RESULT_OK, while closing just finishes. Both paths leave through the bottom exit animation, and
 * back presses go to the fragments first.
 */
package com.evneren.flash.ui.creation.gallery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cyvario.app.base.BackPressHandler
import com.cyvario.app.base.InjectableActivity
import com.evneren.flash.R
import com.evneren.flash.utils.Gallery.MediaItem
import com.evneren.flash.utils.analytics.BiPage
import cn.almenex.common.utils.Logger

@BiPage(enabled = false)
class GalleryActivity : InjectableActivity(), PhotoSelectorFragment.Listener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        val currentTimeMillis = System.currentTimeMillis()
        // Only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment, and a new one would replace it and lose its state.
        if (savedInstanceState == null) {

            val type = intent.getStringExtra("type") ?: "*/*"
            val fragment =
                PhotoSelectorFragment.newInstance(
                    type = type,
                    selectionCount = intent.getIntExtra("selectionCount", 1),
                    filterParam = intent.getParcelableExtra("filter")!!
                )
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragContainer, fragment, "galleyFragment")
                .commitNowAllowingStateLoss()
        }
        Logger.debug("GalleryActivity", "create fragment use ${System.currentTimeMillis() - currentTimeMillis}")
    }

    override fun onBackPressed() {
        val list = supportFragmentManager.fragments
        for (v in list) {
            // The first fragment that handles back consumes the press; if none does, the default
            // back behavior runs.
            if (v is BackPressHandler) {
                if (v.onBackPressed()) {
                    return
                }
            }
        }
        super.onBackPressed()
    }

    override fun onConfirm(fragment: PhotoSelectorFragment, list: ArrayList<MediaItem>) {
        val intent = Intent()
        intent.putParcelableArrayListExtra("items", list)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onClose(fragment: PhotoSelectorFragment) {
        finish()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_anim, R.anim.bottom_out)
    }
}
