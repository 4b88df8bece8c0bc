/*
 * Holds one parsed configuration response, and Gson maps the snake_case JSON keys onto properties
 * through SerializedName. The private primary constructor carries all 21 properties, including
 * four BI time-sync and heartbeat settings with defaults. The public constructor takes the first
 * 17 and passes those four values explicitly, so Kotlin callers always get them set. equals,
 * hashCode and toString are written by hand over all 21 properties, the two private apk fields
 * included, which gives value semantics like a data class.
 */
package com.evneren.flash.data.repository

import com.google.gson.annotations.SerializedName

/**
 * Gson creates instances without running this constructor, so any key missing from the JSON leaves
 * its property null, including the four defaulted ones. ConfigRepository.applyConfigs therefore
 * supplies fallbacks for those.
 */
class Configs private constructor(
    @SerializedName("api_host") val apiHost: String?,
    @SerializedName("cm_qiniu_public") val cmQiniuPublic: String?,
    @SerializedName("cm_qiniu_server") val cmQiniuServer: String?,
    @SerializedName("cm_normal_video_url") val cmNormalVideoUrl: String?,
    @SerializedName("cm_secret_video_url") val cmSecretVideoUrl: String?,
    @SerializedName("app_key") val biAppKey: String,
    @SerializedName("download_qrcode") val downloadQrcode: String?,
    @SerializedName("share_icon") val shareIcon: String?,
    @SerializedName("app_share_url") val shareUrl: String?,
    @SerializedName("apk_direct_url") private var apkDirectUrl: String?,
    @SerializedName("apk_yyb_url") private val apkYybUrl: String?,
    @SerializedName("bi_url") val biUrl: String?,
    @SerializedName("bi_max_report_size") val biMaxReportSize: Int?,
    @SerializedName("bi_report_time_window") val biReportTimeWindow: Long?,
    @SerializedName("lemon_qinui_pic_url") val lemonPicHost: String?,
    @SerializedName("lemon_qiniu_video_url") val lemonVideoHost: String?,
    @SerializedName("lemon_qiniu_public") val lemonPublicHost: String?,
    @SerializedName("bi_ts_url") val biTsUrl: String? = "https://userapm.kitewave.example:8092/apm/timestamp",
    @SerializedName("bi_ts_sync_retry_count") val biTsSyncRetryCount: Int? = 10,
    @SerializedName("bi_ts_sync_retry_delay") val biTsSyncRetryDelay: Long? = 10000,
    @SerializedName("bi_heartbeat_interval") val biHeartbeatInterval: Long? = 10000
) {

    // Supplies the same four values as the primary defaults: time-sync URL, retry count 10, retry
    // delay 10000, heartbeat 10000.
    constructor(
        apiHost: String?,
        cmQiniuPublic: String?,
        cmQiniuServer: String?,
        cmNormalVideoUrl: String?,
        cmSecretVideoUrl: String?,
        biAppKey: String,
        downloadQrcode: String?,
        shareIcon: String?,
        shareUrl: String?,
        apkDirectUrl: String?,
        apkYybUrl: String?,
        biUrl: String?,
        biMaxReportSize: Int?,
        biReportTimeWindow: Long?,
        lemonPicHost: String?,
        lemonVideoHost: String?,
        lemonPublicHost: String?
    ) : this(
        apiHost,
        cmQiniuPublic,
        cmQiniuServer,
        cmNormalVideoUrl,
        cmSecretVideoUrl,
        biAppKey,
        downloadQrcode,
        shareIcon,
        shareUrl,
        apkDirectUrl,
        apkYybUrl,
        biUrl,
        biMaxReportSize,
        biReportTimeWindow,
        lemonPicHost,
        lemonVideoHost,
        lemonPublicHost,
        "https://userapm.kitewave.example:8092/apm/timestamp",
        10,
        10000,
        10000
    )

    // Compares properties in declaration order with Kotlin's null-safe != and returns false at the
    // first difference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Configs is final, so this accepts only Configs instances, which keeps the relation
        // symmetric.
        if (other !is Configs) return false
        if (apiHost != other.apiHost) return false
        if (cmQiniuPublic != other.cmQiniuPublic) return false
        if (cmQiniuServer != other.cmQiniuServer) return false
        if (cmNormalVideoUrl != other.cmNormalVideoUrl) return false
        if (cmSecretVideoUrl != other.cmSecretVideoUrl) return false
        if (biAppKey != other.biAppKey) return false
        if (downloadQrcode != other.downloadQrcode) return false
        if (shareIcon != other.shareIcon) return false
        if (shareUrl != other.shareUrl) return false
        // The private apk fields count toward equality even though they are not exposed.
        if (apkDirectUrl != other.apkDirectUrl) return false
        if (apkYybUrl != other.apkYybUrl) return false
        if (biUrl != other.biUrl) return false
        if (biMaxReportSize != other.biMaxReportSize) return false
        if (biReportTimeWindow != other.biReportTimeWindow) return false
        if (lemonPicHost != other.lemonPicHost) return false
        if (lemonVideoHost != other.lemonVideoHost) return false
        if (lemonPublicHost != other.lemonPublicHost) return false
        // These four are compared as well, so a Gson-parsed object with nulls here differs from an
        // otherwise equal one built through a constructor.
        if (biTsUrl != other.biTsUrl) return false
        if (biTsSyncRetryCount != other.biTsSyncRetryCount) return false
        if (biTsSyncRetryDelay != other.biTsSyncRetryDelay) return false
        if (biHeartbeatInterval != other.biHeartbeatInterval) return false
        return true
    }

    // Folds the same 21 properties with multiplier 31, mapping null to 0, so objects that are
    // equal under equals get equal hashes; for example, a null apiHost starts result at 0.
    override fun hashCode(): Int {
        var result = apiHost?.hashCode() ?: 0
        result = 31 * result + (cmQiniuPublic?.hashCode() ?: 0)
        result = 31 * result + (cmQiniuServer?.hashCode() ?: 0)
        result = 31 * result + (cmNormalVideoUrl?.hashCode() ?: 0)
        result = 31 * result + (cmSecretVideoUrl?.hashCode() ?: 0)
        result = 31 * result + (biAppKey?.hashCode() ?: 0)
        result = 31 * result + (downloadQrcode?.hashCode() ?: 0)
        result = 31 * result + (shareIcon?.hashCode() ?: 0)
        result = 31 * result + (shareUrl?.hashCode() ?: 0)
        result = 31 * result + (apkDirectUrl?.hashCode() ?: 0)
        result = 31 * result + (apkYybUrl?.hashCode() ?: 0)
        result = 31 * result + (biUrl?.hashCode() ?: 0)
        result = 31 * result + (biMaxReportSize?.hashCode() ?: 0)
        result = 31 * result + (biReportTimeWindow?.hashCode() ?: 0)
        result = 31 * result + (lemonPicHost?.hashCode() ?: 0)
        result = 31 * result + (lemonVideoHost?.hashCode() ?: 0)
        result = 31 * result + (lemonPublicHost?.hashCode() ?: 0)
        result = 31 * result + (biTsUrl?.hashCode() ?: 0)
        result = 31 * result + (biTsSyncRetryCount?.hashCode() ?: 0)
        result = 31 * result + (biTsSyncRetryDelay?.hashCode() ?: 0)
        result = 31 * result + (biHeartbeatInterval?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Printed by the debug log in fetchConfigs. Most labels use property names, but the last
        // four use the JSON key names.
        return "Configs(apiHost=$apiHost, cmQiniuPublic=$cmQiniuPublic, cmQiniuServer=$cmQiniuServer, cmNormalVideo=$cmNormalVideoUrl, cmSecretVideo=$cmSecretVideoUrl, biAppKey=$biAppKey, downloadQrcode=$downloadQrcode, shareIcon=$shareIcon, shareUrl=$shareUrl, apkDirectUrl=$apkDirectUrl, apkYYBUrl=$apkYybUrl, biUrl=$biUrl, biMaxReportSize=$biMaxReportSize, biReportTimeWindow=$biReportTimeWindow, lemonPicHost=$lemonPicHost, lemonVideoHost=$lemonVideoHost, lemonPublicHost=$lemonPublicHost, bi_ts_url=$biTsUrl, bi_ts_sync_retry_count=$biTsSyncRetryCount, bi_ts_sync_retry_delay=$biTsSyncRetryDelay, bi_heartbeat_interval=$biHeartbeatInterval)"
    }
}
