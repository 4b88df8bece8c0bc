// Stand-in for Facebook network-connection-class (com.facebook.network.connectionclass), repackaged: no samples are
// taken, so the quality stays UNKNOWN and listeners are only kept.
package cn.almenex.common.utils.connectionclass

class ConnectionClassManager private constructor() {

    interface ConnectionClassStateChangeListener {
        fun onBandwidthStateChange(bandwidthState: ConnectionQuality?)
    }

    private val listeners = ArrayList<ConnectionClassStateChangeListener>()

    val currentBandwidthQuality: ConnectionQuality
        @Synchronized get() = ConnectionQuality.UNKNOWN

    @Synchronized
    fun register(listener: ConnectionClassStateChangeListener): ConnectionQuality {
        listeners.add(listener)
        return currentBandwidthQuality
    }

    @Synchronized
    fun remove(listener: ConnectionClassStateChangeListener) {
        listeners.remove(listener)
    }

    companion object {
        private val instance = ConnectionClassManager()

        @JvmStatic
        fun getInstance(): ConnectionClassManager = instance
    }
}
