/*
 * Holds a private log tag string scoped to this file.
 */
package com.evneren.flash.model.creation

private const val TAG = "ReleaseWorkForm"
