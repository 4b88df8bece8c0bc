/*
 * Only declares a file-private log tag under the "TaskRewardInfoKt" class name.
 */
@file:JvmName("TaskRewardInfoKt")

package com.evneren.flash.model.activity

private const val TAG = "CopperNum"
