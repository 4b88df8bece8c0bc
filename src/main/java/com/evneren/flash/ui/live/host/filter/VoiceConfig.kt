/*
 * Holds the voice effect table as two parallel arrays indexed by list position: voices for labels
 * and icons, and voiceIds for the value reported on selection.
 */
package com.evneren.flash.ui.live.host.filter

import com.evneren.flash.R

object VoiceConfig {
    /**
     * Each Pair is the row label (first) and the icon drawable (second); index 0 is the unmodified
     * voice.
     */
    val voices: Array<Pair<String, Int>> = arrayOf(
            Pair("原声", R.drawable.ic_live_voice_none),
            Pair("熊孩子", R.drawable.ic_live_voice_xionghaizi),
            Pair("萝莉", R.drawable.ic_live_voice_lorry),
            Pair("大叔", R.drawable.ic_live_voice_dashu),
            Pair("重金属", R.drawable.ic_live_voice_zhongjinshu),
            Pair("感冒", R.drawable.ic_live_voice_ganmao),
            Pair("外国人", R.drawable.ic_live_voice_waiguoren),
            Pair("困兽", R.drawable.ic_live_voice_kunshou),
            Pair("肥宅", R.drawable.ic_live_voice_feizai),
            Pair("强电流", R.drawable.ic_live_voice_dianliu),
            Pair("重机械", R.drawable.ic_live_voice_jixie),
            Pair("空灵", R.drawable.ic_live_voice_konglin)
    )

    /**
     * Each id equals its own index, 0 through 11, so for example findVoiceIndex(5) returns 5.
     */
    val voiceIds = arrayOf(
        0.toInt(),
        1.toInt(),
        2.toInt(),
        3.toInt(),
        4.toInt(),
        5.toInt(),
        6.toInt(),
        7.toInt(),
        8.toInt(),
        9.toInt(),
        10.toInt(),
        11.toInt()
    )
}
