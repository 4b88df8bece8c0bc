/*
 * Names the JVM class LMPushServiceKt, holding only a private tag.
 */
@file:JvmName("LMPushServiceKt")

package com.evneren.lib.push

private const val TAG = "LMPushService"
