/*
 * Sets this file's JVM class name and declares a private tag constant.
 */
@file:JvmName("RecAbTestDataKt")

package com.evneren.flash.model.feed

private const val TAG = "CardStyleAbTest"
