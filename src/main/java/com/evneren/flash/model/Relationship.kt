/*
 * Declares only a file-private tag constant, with no types or functions.
 */
package com.evneren.flash.model

private const val TAG = "relationship"
