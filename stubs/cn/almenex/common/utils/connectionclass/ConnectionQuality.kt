// Stand-in for Facebook network-connection-class (com.facebook.network.connectionclass), repackaged: the bandwidth classes.
package cn.almenex.common.utils.connectionclass

enum class ConnectionQuality { POOR, MODERATE, GOOD, EXCELLENT, UNKNOWN }
