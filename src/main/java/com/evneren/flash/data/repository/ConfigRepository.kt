/*
 * Downloads the app configuration as JSON over HTTP, trying a backup host whenever the primary
 * attempt throws, and unwraps the ResponseEnvelope into a Configs. fetchConfigs builds a cold
 * Observable that runs on the io scheduler. Each successful emission first stores the normalized
 * api host, then applyConfigs copies the other values into AppPreferencesImpl and passes the
 * stored hosts and BI settings to ServerHolder, BiTracker and BiManager. refreshConfigs subscribes
 * once and ignores the result, and its final errors go to CrashReport. Most values the server
 * omits keep what was stored before, while the BI tuning values reset to fixed fallbacks.
 */
package com.evneren.flash.data.repository

import android.annotation.SuppressLint
import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.ServerHolder
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.lib.bi.BiManager
import com.evneren.lib.core.app.AppInfo
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.net.URL

/**
 * Keeps no Configs of its own; appPreference is the only state it writes, so the most recent
 * successful fetch decides what is stored.
 */
class ConfigRepository constructor(
    private val appPreference: AppPreferencesImpl,
    val gson: Gson
) {

    companion object {
        /**
         * Built once, on first access, by DefaultConfigsProvider; Kotlin's default lazy mode is
         * synchronized, so concurrent first reads share one instance.
         */
        val defaultConfigs: Configs by lazy(DefaultConfigsProvider)

        /**
         * The built-in configuration (api host and resource hosts) used until config.php answers.
         */
        @JvmStatic
        fun defaults(): Configs = defaultConfigs
    }

    /**
     * Both hosts receive the same query suffix, system=android&version=<versionName>, when a
     * request is made.
     */
    private val configUrl = "http://config.fizzpop.example/config.php"
    private val backupConfigUrl = "http://config-fizz.kitewave.example/config-kite.php"

    /**
     * The Disposable is dropped on purpose, so the request runs to completion and cannot be
     * cancelled by the caller.
     */
    @SuppressLint("CheckResult")
    fun refreshConfigs() {
        // The empty onNext is enough because doOnNext in fetchConfigs has already stored
        // everything.
        fetchConfigs()
            .subscribe(Consumer {}, ConfigErrorReporter)
    }

    /**
     * Nothing is requested until subscription, and every new subscriber repeats the whole network
     * round; subscribeOn moves the blocking openStream calls and the doOnNext writes onto an io
     * thread.
     */
    fun fetchConfigs(): Observable<Configs> {
        return Observable.just("$configUrl?system=android&version=${AppInfo.getVersionName()}")
            .map(Function {
                // Falls back to the backup host when loading or parsing the primary config fails
                try {
                    // Any Throwable thrown while connecting, reading or parsing here, not only IO
                    // errors, sends control to the backup request.
                    URL("$configUrl?system=android&version=${AppInfo.getVersionName()}")
                        .openStream()
                        .use { input ->
                            input.readBytes().toString(Charsets.UTF_8)
                        }
                        .let { gson.fromJson<ResponseEnvelope<Configs>>(it, ConfigEnvelopeToken().type) }
                } catch (e: Throwable) {
                    // Logged only on the fallback path, so this line in the log shows that the
                    // primary attempt failed.
                    Logger.logI("ConfigRepo", "updateConfig from backup url")
                    // If the backup also throws, the error leaves map and retry(5) resubscribes,
                    // so one fetch makes at most 6 rounds of primary-then-backup, up to 12
                    // requests, before the error reaches the subscriber.
                    URL("$backupConfigUrl?system=android&version=${AppInfo.getVersionName()}")
                        .openStream()
                        .use { it.readBytes().toString(Charsets.UTF_8) }
                        .let { gson.fromJson<ResponseEnvelope<Configs>>(it, ConfigBackupEnvelopeToken().type) }
                }.data
            })
            .retry(5L)
            .subscribeOn(Schedulers.io())
            .doOnNext(Consumer { configs ->
                Logger.debug("configs=$configs")
                // A null apiHost becomes a blank string, which saveApiHost ignores, so the
                // previously stored host stays.
                saveApiHost(configs.apiHost.orEmpty())
                // Runs after the api host is saved and before the subscriber's onNext, on the same
                // io thread.
                applyConfigs(configs)
            })
    }

    private fun saveApiHost(apiHost: String) {
        // A blank host would overwrite a working value, so it is skipped.
        if (apiHost.isBlank()) return
        val newApiHost = if (!apiHost.endsWith('/')) "$apiHost/" else apiHost
        appPreference.apiHost = newApiHost
    }

    private fun applyConfigs(configs: Configs) {
        // Each string field is written only when the response carries a non-blank value, so a
        // partial response keeps the earlier stored values.
        if (!configs.cmQiniuPublic.isNullOrBlank()) {
            appPreference.cmQNPublicHost = configs.cmQiniuPublic
        }
        if (!configs.cmQiniuServer.isNullOrBlank()) {
            appPreference.cmQNServerHost = configs.cmQiniuServer
        }
        if (!configs.cmNormalVideoUrl.isNullOrBlank()) {
            appPreference.cmQNNormalVideoHost = configs.cmNormalVideoUrl
        }
        if (!configs.cmSecretVideoUrl.isNullOrBlank()) {
            appPreference.cmQNSecretVideoHost = configs.cmSecretVideoUrl
        }
        if (!configs.lemonPicHost.isNullOrBlank()) {
            appPreference.lemonPicHost = configs.lemonPicHost
        }
        if (!configs.lemonVideoHost.isNullOrBlank()) {
            appPreference.lemonVideoHost = configs.lemonVideoHost
        }
        if (!configs.lemonPublicHost.isNullOrBlank()) {
            appPreference.lemonPublicHost = configs.lemonPublicHost
        }
        if (!configs.biAppKey.isNullOrBlank()) {
            appPreference.biAppKey = configs.biAppKey
        }
        if (!configs.downloadQrcode.isNullOrBlank()) {
            appPreference.downloadQrCode = configs.downloadQrcode
        }
        if (!configs.shareIcon.isNullOrBlank()) {
            appPreference.appShareIcon = configs.shareIcon
        }
        if (!configs.shareUrl.isNullOrBlank()) {
            appPreference.appShareUrl = configs.shareUrl
        }
        // The provider is created only after all the host preferences above are written.
        ServerHolder.setUrls(AppConfigProvider(appPreference))
        if (!configs.biAppKey.isNullOrBlank()) {
            AppInfo.getVersionName()
            BiTracker.setAppKey(configs.biAppKey)
        }
        // Unlike the host fields, these two are always written, so a missing value resets them to
        // 1 and 30000 instead of keeping the old setting.
        appPreference.biMaxReportSize = configs.biMaxReportSize ?: 1
        appPreference.biReportTimeWindow = configs.biReportTimeWindow ?: 30000L
        // Called after the two writes above.
        BiManager.setBiReportConfig(appPreference.versionCode, appPreference.installTime)
        if (!configs.biUrl.isNullOrBlank()) {
            appPreference.biUrl = configs.biUrl
        }
        // Gson fills absent keys with null and does not apply constructor defaults. The !! holds
        // because defaultConfigs comes from the 17-argument constructor, which sets heartbeat
        // 10000, retry count 10 and retry delay 10000, so an omitted bi_heartbeat_interval stores
        // 10000.
        appPreference.biBeatHeatInterval = configs.biHeartbeatInterval ?: defaultConfigs.biHeartbeatInterval!!
        appPreference.biTsSyncRetryCount = configs.biTsSyncRetryCount ?: defaultConfigs.biTsSyncRetryCount!!
        appPreference.biTsSyncRetryDelay = configs.biTsSyncRetryDelay ?: defaultConfigs.biTsSyncRetryDelay!!
        appPreference.biTimeUrl = configs.biTsUrl ?: defaultConfigs.biTsUrl
        // The values are read back from preferences, so BiManager gets exactly what was just
        // stored.
        BiManager.setBiReportHeardBeatInterval(appPreference.biBeatHeatInterval)
        BiManager.setBiServerTimeSyncConfig(appPreference.biTsSyncRetryCount, appPreference.biTsSyncRetryDelay)
    }

    /**
     * A TypeToken subclass captures the generic ResponseEnvelope<Configs> type, which is erased at
     * runtime, so Gson can build the nested data.
     */
    private class ConfigEnvelopeToken : TypeToken<ResponseEnvelope<Configs>>()

    private class ConfigBackupEnvelopeToken : TypeToken<ResponseEnvelope<Configs>>()

    /**
     * Receives the error only after all retries fail; it reports it as a caught exception wrapped
     * with a fixed message and does not rethrow.
     */
    private object ConfigErrorReporter : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            CrashReport.postCatchedException(RuntimeException("获取配置失败", t))
        }

    }

    /**
     * Used as the lazy initializer for defaultConfigs; its constructor call leaves the four
     * time-sync and heartbeat fields to the secondary constructor's values.
     */
    private object DefaultConfigsProvider : () -> Configs {
        override fun invoke(): Configs {
            return Configs(
                apiHost = "http://api.fizzpop.example/",
                cmQiniuPublic = "http://cmdnp.fizzpop.example/resources/",
                cmQiniuServer = "http://cmdnc.fizzpop.example/",
                cmNormalVideoUrl = "http://cmdnv.fizzpop.example/",
                cmSecretVideoUrl = "http://cmdnv.fizzpop.example/",
                biAppKey = "BI_APP_KEY_PLACEHOLDER",
                downloadQrcode = "http://qnp-fizz.kitewave.example/emoji/d59680f1858dfe550413691eed632f56.png",
                shareIcon = "http://qnp-fizz.kitewave.example/emoji/20e31ebe1ec0985662632890440b0b84.png",
                shareUrl = "http://qnp.fizzpop.example/m/fizzpop/index.html?timestamp=1566561378#/download",
                apkDirectUrl = "",
                apkYybUrl = "",
                biUrl = "https://userapm.kitewave.example/apm/v2:8092",
                biMaxReportSize = 1,
                biReportTimeWindow = 30000,
                lemonPicHost = "http://qnc.fizzpop.example/",
                lemonVideoHost = "http://qnuv.fizzpop.example/",
                lemonPublicHost = "http://qnp.fizzpop.example/"
            )
        }

    }

}
