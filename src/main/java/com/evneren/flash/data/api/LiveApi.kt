/*
 * Declares Retrofit endpoints for live broadcasting: studio creation and editing, starting and
 * stopping, IM user signatures, gifts, backgrounds and music, heat counts, anchor status and
 * follows. Every method POSTs and returns an RxJava Observable of a ResponseEnvelope, whose
 * generic argument sets the decoded model. Four calls take typed forms (background delete and
 * edit, broadcast creation, studio edit), two reads send no body, and the rest send flat string
 * maps. The x-is-optional-token header is attached only where annotated, so each endpoint declares
 * on its own whether that header goes out.
 */
package com.evneren.flash.data.api

import io.reactivex.Observable
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.evneren.flash.model.IdListForm
import com.evneren.flash.model.ListData
import com.evneren.flash.model.UserTagList
import com.evneren.flash.model.creation.BackgroundMusicData
import com.evneren.flash.model.live.AnchorApplyInfo
import com.evneren.flash.model.live.BgImageList
import com.evneren.flash.model.live.EditBgImageForm
import com.evneren.flash.model.live.GiftInfo
import com.evneren.flash.model.live.IMUserSign
import com.evneren.flash.model.live.LiveCreationForm
import com.evneren.flash.model.live.LiveInfo
import com.evneren.flash.model.live.LiveStatInfo
import com.evneren.flash.model.live.LiveThemeListData
import com.evneren.flash.model.live.LiveUpdateForm
import com.evneren.flash.model.live.StudioInfo
import com.evneren.flash.model.user.UserLiveStatus
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface LiveApi {

    /**
     * This call sends no body, and the payload is a ListData of String ids.
     */
    @POST("api/live_broadcast/get_rec_live_broadcast_id_list")
    @Headers("x-is-optional-token:1")
    fun getRecLiveBroadcastIdList(): Observable<ResponseEnvelope<ListData<String>>>

    @POST("api/live_broadcast/delete_background")
    fun deleteBackground(@Body form: IdListForm<Int>): Observable<ResponseEnvelope<Any>>

    @POST("api/live_broadcast/edit_background")
    fun editBackground(@Body form: EditBgImageForm): Observable<ResponseEnvelope<Any>>

    @POST("api/live_broadcast/create_broadcasting")
    fun createBroadcasting(@Body form: LiveCreationForm): Observable<ResponseEnvelope<StudioInfo>>

    @POST("api/live_broadcast/edit_studio_info")
    @Headers("x-is-optional-token:1")
    fun editStudioInfo(@Body form: LiveUpdateForm): Observable<ResponseEnvelope<LiveInfo>>

    @POST("api/live_broadcast/create_group")
    fun createGroup(@Body params: Map<String, String>): Observable<ResponseEnvelope<StudioInfo>>

    @POST("api/live_broadcast/get_live_decoration")
    @Headers("x-is-optional-token:1")
    fun getLiveDecoration(): Observable<ResponseEnvelope<LiveThemeListData>>

    @POST("api/live_broadcast/start_broadcasting")
    fun startBroadcasting(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    @POST("api/live_broadcast/stop_broadcasting")
    @Headers("x-is-optional-token:1")
    fun stopBroadcasting(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    @POST("api/live_broadcast/get_studio_info")
    @Headers("x-is-optional-token:1")
    fun getStudioInfo(@Body params: Map<String, String>): Observable<ResponseEnvelope<LiveInfo>>

    @POST("api/live_broadcast/get_usersig")
    @Headers("x-is-optional-token:1")
    fun getUserSig(@Body params: Map<String, String>): Observable<ResponseEnvelope<IMUserSign>>

    @POST("api/live_broadcast/get_rec_tag_list")
    @Headers("x-is-optional-token:1")
    fun getRecTagList(@Body params: Map<String, String>): Observable<ResponseEnvelope<UserTagList>>

    @POST("api/live_broadcast/get_gift_list")
    @Headers("x-is-optional-token:1")
    fun getGiftList(@Body params: Map<String, String>): Observable<ResponseEnvelope<ListData<GiftInfo>>>

    @POST("api/live_broadcast/give_gift")
    fun giveGift(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    @POST("api/live_broadcast/get_studio_close_info")
    @Headers("x-is-optional-token:1")
    fun getStudioCloseInfo(@Body params: Map<String, String>): Observable<ResponseEnvelope<LiveStatInfo>>

    @POST("api/live_broadcast/get_background_music_list")
    @Headers("x-is-optional-token:1")
    fun getBackgroundMusicList(@Body params: Map<String, String>): Observable<ResponseEnvelope<ListData<BackgroundMusicData>>>

    @POST("api/live_broadcast/get_background_img_list")
    @Headers("x-is-optional-token:1")
    fun getBackgroundImgList(@Body params: Map<String, String>): Observable<ResponseEnvelope<BgImageList>>

    @POST("api/live_broadcast/visitor_leave_broadcast")
    fun visitorLeaveBroadcast(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    @Headers("x-is-optional-token:1")
    @POST("api/live_broadcast/update_live_broadcast_heat_num")
    fun updateLiveHeatNum(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    @Headers("x-is-optional-token:1")
    @POST("api/live_broadcast/check_anchor_online_info")
    fun checkAnchorOnlineInfo(@Body params: Map<String, String>): Observable<ResponseEnvelope<Map<String, UserLiveStatus>>>

    @POST("api/live_broadcast/follow_anchor")
    fun followAnchor(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    @Headers("x-is-optional-token:1")
    @POST("api/live_broadcast/share_studio_info")
    fun shareStudioInfo(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    @Headers("x-is-optional-token:1")
    @POST("api/live_broadcast/get_apply_anchor_switch_info")
    fun getApplyAnchorSwitchInfo(@Body params: Map<String, String>): Observable<ResponseEnvelope<AnchorApplyInfo>>

}
