/*
 * Describes the request sent to release a work as one flat, mutable record. Gson maps each
 * property to the snake_case key in its @SerializedName. The image list, video list and three
 * payload fields hold JSON text as plain strings, not nested objects, and stay null until set.
 */
package com.evneren.flash.model.creation

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the class also gets a no-argument constructor. The annotation,
 * not the property name, decides the key: styleInfo is written as style_id.
 */
data class ReleaseWorkForm(
    @SerializedName("type")                  var type: Int = 0,                //  作品类型
    @SerializedName("create_type")           var createType: Int = 0,          //  创作方式
    @SerializedName("title")                 var title: String = "",           //  标题
    @SerializedName("desc")                  var desc: String = "",            //  描述
    @SerializedName("title_image")           var titleImage: String = "",      //  封面地址
    @SerializedName("img_list")              var imgList: String? = null,      //  图片列表 json array数组
    @SerializedName("video_list")            var videoList: String? = null,    //  视频列表 json array 数组
    @SerializedName("data_json")             var dataJson: String? = null,
    @SerializedName("motion_json")           var motionJson: String? = null,
    @SerializedName("material_json")         var materialJson: String? = null,
    @SerializedName("style_id")              var styleInfo: String? = null,
    @SerializedName("material_type")         var materialType: String = "1",
    @SerializedName("is_open")               var isOpen: Int = 0,//是否开放
    @SerializedName("source_obj_type")         var sourceType: Int? = null,
    @SerializedName("source_obj_id")         var sourceId: String? = null,
    @SerializedName("zone_ids")                          var zoneIds: String? = null
)
