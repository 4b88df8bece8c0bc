/*
 * Shared form keys for the token and paging parameters, plus integer platform codes 1 and 2.
 */
package com.evneren.flash.model

const val FORM_KEY_ACCESS_TOEKN = "access_token"
const val FORM_KEY_PAGE = "page"
const val FORM_KEY_PAGE_SIZE = "pagesize"

const val PLATFORM_ANDROID = 1
const val PLATFORM_IOS = 2
