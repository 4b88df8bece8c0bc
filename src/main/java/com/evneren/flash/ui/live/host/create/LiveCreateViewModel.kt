package com.evneren.flash.ui.live.host.create

/**
 * File-private, so it does not clash with the other TAG in this package.
 */
private const val TAG = "LiveCreateViewModel"
