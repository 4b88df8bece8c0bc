/*
 * Top-level constants, seen from Java as LiveInfoKt, including the liveId key.
 */
@file:JvmName("LiveInfoKt")

package com.evneren.flash.model.live

const val KEY_LIVE_ID = "liveId"

private const val TAG = "RTMPPushUrl"
