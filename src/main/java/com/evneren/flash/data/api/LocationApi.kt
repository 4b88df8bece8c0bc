package com.evneren.flash.data.api

import io.reactivex.Observable
import com.google.gson.JsonElement
import retrofit2.http.GET
import retrofit2.http.Query

interface LocationApi {

    /**
     * Fixed query parts written in the URL are kept, and ip and ak are appended after them.
     */
    @GET("https://api.map.baidu.com/location/ip?coor=gcj02")
    fun getIpLocation(@Query("ip") ip: String?, @Query("ak") ak: String): Observable<JsonElement>

    /**
     * This URL uses HTTPS, like the one above, and the ak argument is sent as "key".
     */
    @GET("https://api.map.baidu.com/geocoder?output=json")
    fun getGeocoder(@Query("location") location: String, @Query("key") ak: String): Observable<JsonElement>
}
