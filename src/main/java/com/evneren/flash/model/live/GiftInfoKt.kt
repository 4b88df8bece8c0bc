/*
 * Declares a TAG string visible only inside this file.
 */
package com.evneren.flash.model.live

private const val TAG = "GiftInfo"
