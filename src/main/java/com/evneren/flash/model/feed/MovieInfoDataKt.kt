/*
 * Declares a file-private tag string named after MovieInfoData.
 */
package com.evneren.flash.model.feed

private const val TAG = "MovieInfoData"
