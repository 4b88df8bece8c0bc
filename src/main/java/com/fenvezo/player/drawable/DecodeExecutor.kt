/*
 * Holds one shared cached thread pool, where image files are opened and frame regions are decoded
 * away from the calling thread.
 */
package com.fenvezo.player.drawable

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object DecodeExecutor {

    val pool: ExecutorService = Executors.newCachedThreadPool()
}
