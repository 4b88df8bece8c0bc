/*
 * Hands any emitted list, whose element type is unchecked, to the fragment's updateDataList.
 */
package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer

/**
 * 数据列表监听器
 * 处理列表数据变化
 */
internal class DataListObserver(private val fragment: OldReadFragment) : Observer<List<*>> {

    override fun onChanged(value: List<*>) {
        fragment.updateDataList(value)
    }
}
