/*
 * Declares a back-press hook returning a Boolean; base fragments return false.
 */
package com.cyvario.app.base

interface BackPressHandler {
    fun onBackPressed(): Boolean
}
