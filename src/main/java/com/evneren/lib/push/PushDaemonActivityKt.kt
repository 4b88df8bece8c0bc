/*
 * Holds only a file-private tag string constant for this package.
 */
package com.evneren.lib.push

private const val TAG = "PushDeamonActivity"
