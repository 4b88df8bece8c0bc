/*
 * Maps the active connection to a NetType, using the Application that NetworkMonitor keeps;
 * NetworkReceiver calls it on each connectivity broadcast.
 */
package cn.almenex.common.a.b

import android.content.Context
import android.net.ConnectivityManager
import cn.almenex.common.network.NetType
import cn.almenex.common.network.NetworkMonitor

object NetTypeDetector {

    @Suppress("DEPRECATION")
    fun getCurrentNetType(): NetType {
        val app = NetworkMonitor.getApp()
        val connectivityManager = app?.getSystemService(Context.CONNECTIVITY_SERVICE)
        // Before NetworkMonitor.init the app is null, which gives NONE.
        if (connectivityManager !is ConnectivityManager) {
            return NetType.NONE
        }

        val networkInfo = connectivityManager.activeNetworkInfo
        // Stays NONE when there is no active network, or when its type is neither mobile nor
        // Wi-Fi.
        var type = NetType.NONE
        if (networkInfo != null) {
            if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                val extraInfo = networkInfo.extraInfo
                // Mobile extra info equal to "cmnet", ignoring case, gives CMNET; anything else,
                // null included, gives CMWAP.
                if ("cmnet" == extraInfo?.toLowerCase()) {
                    type = NetType.CMNET
                } else type = NetType.CMWAP
            } else if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                type = NetType.WIFI
            }
        }
        return type
    }
}
