/*
 * Network kinds; the detector never yields AUTO, and as a NetSubscribe filter AUTO matches every
 * change.
 */
package cn.almenex.common.network

enum class NetType {
    AUTO, WIFI, CMNET, CMWAP, NONE
}
