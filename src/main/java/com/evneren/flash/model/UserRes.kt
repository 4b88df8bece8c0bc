/*
 * Gson-mapped resource summary that combines balance info, a rule text and four switch flags
 * sharing the WithdrawSwitch type. Every property is nullable, so callers must handle any block
 * missing from the response.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

private const val TAG = "UserRes"
data class UserRes(
    @SerializedName("user_res_info") val info: UserResInfo?,
    @SerializedName("lemon_res_desc") val rule: String?,
    @SerializedName("withdrawal_switch") val withdrawSwitch: WithdrawSwitch?,
    @SerializedName("copper_withdrawal_switch") val copperWithdrawSwitch: WithdrawSwitch?,
    @SerializedName("release_motivate_switch") val releaseMotivateSwitch: WithdrawSwitch?,
    @SerializedName("judge_switch") val judgeSwitch: WithdrawSwitch?
)
