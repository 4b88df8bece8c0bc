/*
 * Holds a geographic point as latitude and longitude, plus city and province names.
 */
package com.evneren.flash.model.live

private const val TAG = "Location"

data class Location(
    /**
     * 纬度
     */
    var lat: Double,
    /**
     * 经度
     */
    var lng: Double,
    /**
     * 城市
     */
    var city: String,
    /**
     * 省
     */
    var province: String
)
