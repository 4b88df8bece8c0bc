package com.evneren.lib.share.weibo

/**
 * The Weibo platform under the name ShareInitializer uses; it is WeiboPlatform.
 */
typealias WeiboSharePlatform = WeiboPlatform
