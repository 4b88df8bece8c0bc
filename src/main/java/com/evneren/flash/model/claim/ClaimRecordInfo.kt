/*
 * Holds a Gson-parsed integer apply_work_status code together with the nested info record.
 */
package com.evneren.flash.model.claim

import com.google.gson.annotations.SerializedName

data class ClaimRecordInfo(
    @SerializedName("apply_work_status")
    val applyWorkStatus: Int,
    @SerializedName("info")
    val info: ClaimRecord
)
