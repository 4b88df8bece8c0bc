/*
 * Shows a toast naming where a video was saved, using its first argument and ignoring the second;
 * ReadRecViewModel passes it to the media scan.
 */
package com.evneren.flash.ui.read.v3

import com.evneren.lib.core.utils.ToastUtils

object VideoSavedToast : (String, Any?) -> Unit {
                override fun invoke(p1: String, p2: Any?) {
                    ToastUtils.show("视频已保存到:" + p1)
                }
            }
