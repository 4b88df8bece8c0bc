/*
 * Sets the JVM facade class name to SpaceInfoKt and declares a file-private log tag.
 */
@file:JvmName("SpaceInfoKt")

package com.evneren.flash.model.user

private const val TAG = "SpaceInfo"
