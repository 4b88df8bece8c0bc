/*
 * Only declares a file-private log tag under the "VoteInfoKt" class name.
 */
@file:JvmName("VoteInfoKt")

package com.evneren.flash.model.activity

private const val TAG = "VoteInfo"
