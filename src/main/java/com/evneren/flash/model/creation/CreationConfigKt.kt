/*
 * Shares SCALE and the empty default colour list with CreationConfig.
 */
package com.evneren.flash.model.creation

private const val TAG = "CreationConfig"

internal const val SCALE = 1000L

internal val defaultColorList = listOf<CreationConfigColor>()
