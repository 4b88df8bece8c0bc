/*
 * Fetches the banners for a type and stamps each with its list's activity and scene ids.
 */
package com.evneren.flash.data.repository

import cn.almenex.common.utils.Logger
import com.evneren.flash.data.api.UserApi
import com.evneren.flash.model.BannerData
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class BannerRepository(private val apiService: UserApi) {
    fun getBannerList(type: String): Observable<List<BannerData>> {
        return Observable.just(mapOf("type" to type))
            .flatMap { it ->
                apiService.getBannerList(
                    it
                ).map {
                    it.data
                }.map { listData ->
                    listData.list.forEach {
                        // Mutates the returned items in place, copying both ids from the enclosing
                        // list data.
                        it.actId = listData.actId
                        it.sceneId = listData.scenceId
                    }
                    listData.list
                }.onErrorReturn { e ->
                    Logger.errorWithThrowable("BannerRepo", "getBannerList:$type", e)
                    emptyList()
                }.subscribeOn(Schedulers.io())
            }.subscribeOn(Schedulers.io())
    }
}
