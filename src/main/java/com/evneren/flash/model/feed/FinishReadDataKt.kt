/*
 * Declares only a file-private TAG constant, not visible outside this file.
 */
package com.evneren.flash.model.feed

private const val TAG = "FinishReadData"
