package com.cyvario.data_sdk

/**
 * Told when the stored token has been cleared (codes 10011/10113); toRelogin is true when the
 * request could not go on without a login. Also named SessionListener by callers.
 */
interface AuthStateListener {
    fun onAuthStateChanged(toRelogin: Boolean)
}
