/*
 * Holds only a private TAG constant, visible within this file.
 */
@file:JvmName("DubMessageKt")

package com.evneren.flash.model.emojidub

private const val TAG = "DubMessage"
