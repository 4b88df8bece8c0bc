/*
 * Removes the clicked tag from the view model's selection by publishing a new list, which the
 * activity's tags observer then redraws.
 */
package com.evneren.flash.ui.profile.tag

import android.view.View
import com.evneren.flash.model.UserTag

/**
 * 移除标签点击事件监听器
 */
internal class RemoveTagListener(private val activity: TagSettingActivity) :
    View.OnClickListener {
    override fun onClick(v: View) {
        with(TagSettingActivity.getViewModel(activity)){
            val tag = v.tag as UserTag
            // A fresh copy is built rather than mutating the old list. remove drops only the first
            // element equal to the tag.
            this.tagList = mutableListOf<UserTag>().apply {
                addAll(this@with.tagList)
                this.remove(tag)
            }
            this.tags.value = this.tagList
        }
    }
}
