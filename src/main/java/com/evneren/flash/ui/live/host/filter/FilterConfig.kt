/*
 * Holds the filter table that FilterAdapter reads, as two parallel arrays indexed by list
 * position. filters gives each row's display label and preview drawable. filterDataIds gives, at
 * the same index, the drawable that is decoded into the filter's data bitmap. Both arrays hold 17
 * entries, and an entry added to one needs a matching entry in the other.
 */
package com.evneren.flash.ui.live.host.filter

import androidx.annotation.DrawableRes
import com.evneren.flash.R

/**
 * A singleton object, so the arrays are built once and shared by every adapter instance.
 */
object FilterConfig {

    /**
     * Each Pair is the label for the TextView (first) and the preview image resource (second);
     * index 0 is the unfiltered entry, matching the 0 in filterDataIds.
     */
    val filters = arrayOf(
            Pair("原图", R.drawable.filter_none),
            Pair("标准", R.drawable.filter_biaozhun),
            Pair("樱红", R.drawable.filter_yinghong),
            Pair("云裳", R.drawable.filter_yunshan),
            Pair("纯真", R.drawable.filter_chunzhen),
            Pair("白兰", R.drawable.filter_bailan),
            Pair("元气", R.drawable.filter_yuanqi),
            Pair("超脱", R.drawable.filter_chaotuo),
            Pair("香氛", R.drawable.filter_xiangfen),
            Pair("浪漫", R.drawable.filter_langman),
            Pair("清新", R.drawable.filter_qingxin),
            Pair("唯美", R.drawable.filter_weimei),
            Pair("粉嫩", R.drawable.filter_fennen),
            Pair("怀旧", R.drawable.filter_huaijiu),
            Pair("蓝调", R.drawable.filter_landiao),
            Pair("清凉", R.drawable.filter_qingliang),
            Pair("日系", R.drawable.filter_rixi)
    )

    // 0 stands for the original image, which has no filter data
    @DrawableRes
    val filterDataIds = arrayOf(
        0,
        R.drawable.filter_biaozhun_data,
        R.drawable.filter_yinghong_data,
        R.drawable.filter_yunshang_data,
        R.drawable.filter_chunzhen_data,
        R.drawable.filter_bailan_data,
        R.drawable.filter_yuanqi_data,
        R.drawable.filter_chaotuo_data,
        R.drawable.filter_xiangfen_data,
        R.drawable.filter_langman_data,
        R.drawable.filter_qingxin_data,
        R.drawable.filter_weimei_data,
        R.drawable.filter_fennen_data,
        R.drawable.filter_huaijiu_data,
        R.drawable.filter_landiao_data,
        R.drawable.filter_qingliang_data,
        R.drawable.filter_rixi_data
    )
}
