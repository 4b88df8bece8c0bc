/*
 * Hosts the dub home screen as a WebViewActivity subclass whose two overrides only delegate to the
 * superclass.
 */
package com.evneren.flash.ui.emojidub.home

import android.os.Bundle
import com.evneren.flash.ui.web.WebViewActivity

class DubHomeActivity : WebViewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onContentChanged() {
        super.onContentChanged()
    }
}
