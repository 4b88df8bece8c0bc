/*
 * Runs several initializers as one, in constructor order on the calling thread, logging each one's
 * time and the total in milliseconds.
 */
package com.cyvario.app.init

import android.app.Application
import android.util.Log

class CompositeAppInitializer(vararg managers: AppInitializer) : AppInitializer {
    private val initializers: Array<out AppInitializer> = managers

    override fun initialize(app: Application, processName: String, isMainProcess: Boolean) {
        val begin = System.currentTimeMillis()
        for (init in initializers) {
            val start = System.currentTimeMillis()
            // An exception here propagates and stops the remaining initializers and the total log.
            init.initialize(app, processName, isMainProcess)
            val costTime = System.currentTimeMillis() - start
            Log.i("AppManagers", init.javaClass.simpleName + " init use time " + costTime + " ms")
        }
        Log.i("AppManagers", "init use time: " + (System.currentTimeMillis() - begin) + " ms")
    }

}
