/*
 * Supplies each host that ApiUrls asks for, taking the value saved in AppPreferencesImpl when
 * there is one and otherwise the one from ConfigRepository.defaults(). All seven getters follow
 * this same pattern, so a stored host always wins over the default.
 */
package com.evneren.flash.data.repository

import cn.almenex.common.utils.ApiUrls
import com.evneren.flash.config.AppPreferencesImpl

class AppConfigProvider(
        private val appPreference: AppPreferencesImpl) : ApiUrls() {

    override fun getDataHost(): String {
        // The check is isNullOrEmpty, not isNullOrBlank. A stored "" falls back to the default,
        // but a stored " " is returned as it is. If both the stored value and the default are
        // null, the !! throws a NullPointerException.
        return appPreference.cmQNNormalVideoHost.takeIf { !it.isNullOrEmpty() }
                ?: ConfigRepository.defaults().cmNormalVideoUrl!!
    }

    override fun getResourceHost(): String {
        return appPreference.cmQNPublicHost.takeIf { !it.isNullOrEmpty() }
                ?: ConfigRepository.defaults().cmQiniuPublic!!
    }

    override fun getVideoHost(): String {
        return appPreference.cmQNSecretVideoHost.takeIf { !it.isNullOrEmpty() }
                ?: ConfigRepository.defaults().cmSecretVideoUrl!!
    }

    override fun getApiHost(): String {
        return appPreference.cmQNServerHost.takeIf { !it.isNullOrEmpty() }
                ?: ConfigRepository.defaults().cmQiniuServer!!
    }

    override fun getCncHost(): String {
        return appPreference.lemonPicHost.takeIf { !it.isNullOrEmpty() }
                ?: ConfigRepository.defaults().lemonPicHost!!
    }

    override fun getUvHost(): String {
        return appPreference.lemonVideoHost.takeIf { !it.isNullOrEmpty() }
                ?: ConfigRepository.defaults().lemonVideoHost!!
    }

    override fun getPHost(): String {
        return appPreference.lemonPublicHost.takeIf { !it.isNullOrEmpty() }
                ?: ConfigRepository.defaults().lemonPublicHost!!
    }
}
