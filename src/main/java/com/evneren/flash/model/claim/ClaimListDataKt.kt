/*
 * Holds the yyyy.MM.dd formatter that ClaimData uses for dates.
 */
@file:JvmName("ClaimListDataKt")

package com.evneren.flash.model.claim

import java.text.SimpleDateFormat
import java.util.Locale

private const val TAG = "ClaimListData"

internal val dateFormater = SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH)
