/*
 * Shows a load error in stateView from a message and code pair, then always hides the fragment's
 * content.
 */
package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.widget.GlobalStateView

/**
 * 资源错误监听器
 * 处理资源加载错误
 */
internal class ResourceErrorObserver(private val fragment: OldReadFragment) : Observer<Pair<String, Int>> {

    override fun onChanged(value: Pair<String, Int>) {
        when (value.second) {
            // Code 86666 shows a fixed non-retryable message plus the invalid state; any other
            // code shows the given message with retry.
            86666 -> {
                // 资源失效
                fragment.view?.findViewById<GlobalStateView>(R.id.stateView)?.let {
                    it.showError("资源失效了", false)
                    it.showInvalidState()
                }
            }
            else -> {
                fragment.view?.findViewById<GlobalStateView>(R.id.stateView)?.showError(value.first, true)
            }
        }
        fragment.hideContent()
    }
}
