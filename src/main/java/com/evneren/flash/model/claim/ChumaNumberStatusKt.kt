/*
 * Declares only a private TAG constant, visible within this file.
 */
@file:JvmName("ChumaNumberStatusKt")

package com.evneren.flash.model.claim

private const val TAG = "ChumaNumberStatus"
