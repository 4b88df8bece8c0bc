/*
 * Declares only a private log tag, visible within this file alone.
 */
package com.evneren.flash.model.claim

private const val TAG = "ClaimRecord"
