/*
 * Holds only a private TAG constant, visible within this file.
 */
@file:JvmName("DubGrabResultKt")

package com.evneren.flash.model.emojidub

private const val TAG = "DubGrabResult"
