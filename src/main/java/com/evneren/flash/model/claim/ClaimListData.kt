/*
 * Wraps a list of ClaimData entries as one JSON object.
 */
package com.evneren.flash.model.claim

data class ClaimListData(val list: List<ClaimData>)
