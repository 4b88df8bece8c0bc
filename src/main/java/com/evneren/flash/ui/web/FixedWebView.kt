/*
 * A com.tencent.smtt WebView whose constructors all pass through getFixedContext. On SDK 21 and 22
 * the view gets a context built from a blank Configuration instead of the caller's. On other
 * versions it gets the caller's context unchanged.
 */
package com.evneren.flash.ui.web

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView

class FixedWebView : WebView {

    companion object {
        private fun getFixedContext(context: Context): Context {
            return if (Build.VERSION.SDK_INT in 21..22)
                context.createConfigurationContext(Configuration())
            else
                context
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
            super(getFixedContext(context), attrs, defStyleAttr)
}
