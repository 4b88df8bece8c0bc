package com.evneren.flash.push

/**
 * Declares a file-private log tag string.
 */
private const val TAG = "Push"
