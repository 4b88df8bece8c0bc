package com.evneren.flash.model.emojidub

/**
 * Private keeps this TAG file-scoped, so it does not clash with DubStatus.kt's TAG.
 */
private const val TAG = "DubRoom"
