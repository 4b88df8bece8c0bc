/*
 * Unchecked exception whose message is code and errorMessage joined by a colon.
 */
package com.evneren.flash.data.repository

class ApiException(private val code: Int, private val errorMessage: String?) : RuntimeException("$code:$errorMessage")
