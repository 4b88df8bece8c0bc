// Stand-in for Facebook network-connection-class (com.facebook.network.connectionclass), repackaged: sampling is only
// counted, no traffic is measured.
package cn.almenex.common.utils.connectionclass

class DeviceBandwidthSampler private constructor() {

    private var samplingCounter = 0

    @Synchronized
    fun startSampling() {
        samplingCounter++
    }

    @Synchronized
    fun stopSampling() {
        if (samplingCounter > 0) samplingCounter--
    }

    val isSampling: Boolean
        @Synchronized get() = samplingCounter != 0

    companion object {
        private val instance = DeviceBandwidthSampler()

        @JvmStatic
        fun getInstance(): DeviceBandwidthSampler = instance
    }
}
