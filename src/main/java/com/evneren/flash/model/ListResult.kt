/*
 * Wraps one page of list items; success defaults to whether data is non-null.
 */
package com.evneren.flash.model

private const val TAG = "ListResult"

data class ListResult<T>(
    val data: List<T>?,
    val noMoreData: Boolean = false,
    val page: Int = 1,
    val success: Boolean = data != null
)
