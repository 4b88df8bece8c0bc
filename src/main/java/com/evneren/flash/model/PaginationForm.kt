package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

/**
 * 分页表单
 */
data class PaginationForm(

    @SerializedName("page") val page: Int = 1,

    @SerializedName("pagesize") val pageSize: Int = 20,

    @SerializedName("access_token") var accessToken: String? = null
)
