/*
 * Decides whether the launcher must register the install before continuing, and turns the result
 * into a launcher state. When a stored install token exists it succeeds at once. Otherwise it
 * fetches remote configs, runs the install flow with a freshly built device form, and maps the
 * boolean outcome through BooleanToResult.
 */
package com.evneren.flash.ui.splash

import android.text.TextUtils
import io.reactivex.Observable
import io.reactivex.functions.Function
import com.evneren.flash.data.repository.UserRepo.FallbackMapper
import com.evneren.flash.data.repository.UserRepo.InstallFlow
import com.evneren.flash.model.InstallForm
import com.evneren.flash.utils.randomString
import com.evneren.lib.core.app.DeviceInfo
import kotlin.random.Random

class InstallCheck(private val viewModel: LauncherViewModel) : Function<Int, Observable<Int>> {
    override fun apply(it: Int): Observable<Int> {
        val userRepo = viewModel.userRepo
        // The incoming value is ignored and only the stored token picks the branch, so an empty or
        // null token forces a new install.
        return ( if (!TextUtils.isEmpty(userRepo.appPreference.getInstallToken())) {
                    Observable.just(true)
                } else {
                    val form = InstallForm(
                        DeviceInfo.getDeviceId2(),
                        System.currentTimeMillis().toString(),
                        Random.randomString(),
                        DeviceInfo.getDreampixDeviceId()
                    )
                    // Config fetch errors become a fallback value so the install flow still runs,
                    // and Int.MAX_VALUE removes flatMap's concurrency limit.
                    userRepo.configRepo.fetchConfigs()
                        .onErrorReturn(FallbackMapper)
                        .flatMap(InstallFlow(userRepo, form), Int.MAX_VALUE)
                }).map(BooleanToResult)
    }
}
