package com.evneren.flash.utils.analytics

/**
 * BI外部参数数据来源
 */
interface BiInfoSource {
    /**
     * 参数key
     */
    val key :String?

    /**
     * 参数值
     */
    val value :String?
}
