/*
 * Empties a CodeInputView's code and redraws its cells.
 */
package com.evneren.flash.widget

internal class ClearRunnable(private val view: CodeInputView) : Runnable {
    override fun run() {
        view.codes.clear()
        view.updateDisplay()
    }
}
