/*
 * Declares a private TAG string constant visible only within this file.
 */
package com.evneren.flash.model.live

private const val TAG = "MessageData"
