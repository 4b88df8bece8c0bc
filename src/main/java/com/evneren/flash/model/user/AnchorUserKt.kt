/*
 * Sets the JVM facade class name to AnchorUserKt and declares a file-private log tag.
 */
@file:JvmName("AnchorUserKt")

package com.evneren.flash.model.user

private const val TAG = "FollowUser"
