/*
 * Generic Gson body that wraps a reassignable list of ids under the key ids.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

class IdListForm<T>(@SerializedName("ids") var ids: List<T>)
