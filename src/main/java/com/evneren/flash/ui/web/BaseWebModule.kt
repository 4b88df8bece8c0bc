/*
 * Base for web modules: it holds the WebInterface between attach and detach, exposes its context,
 * and owns a CompositeDisposable for subclasses.
 */
package com.evneren.flash.ui.web

import android.content.Context
import android.content.Intent

abstract class BaseWebModule:WebApi {
    protected var webInterface: WebInterface? = null

    val context: Context?
        get() {
            return webInterface?.context
        }

    protected val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun attach(webInterface: WebInterface) {
        this.webInterface = webInterface
        onAttach(webInterface)
    }

    override fun detach() {
        // The reference is nulled and the subscriptions are cleared before onDetach runs. clear,
        // unlike dispose, keeps the composite usable after a later attach.
        this.webInterface = null
        disposables.clear()
        onDetach()
    }

    open fun onAttach(webInterface: WebInterface){}
    open fun onDetach(){}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }
}
