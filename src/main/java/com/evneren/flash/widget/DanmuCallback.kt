/*
 * Interface for receiving a single DanmuData item through onDanmu.
 */
package com.evneren.flash.widget

import com.evneren.flash.model.DanmuData

interface DanmuCallback {
    fun onDanmu(danmuData: DanmuData)
}
