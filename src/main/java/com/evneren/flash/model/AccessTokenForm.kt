/*
 * Request body that Gson serializes with the token under the key access_token.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

class AccessTokenForm(@SerializedName("access_token") val accessToken: String)
