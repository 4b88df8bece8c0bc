/*
 * Declares only a private log tag string, visible within this file alone.
 */
package com.evneren.flash.model

private const val TAG = "ListData"
