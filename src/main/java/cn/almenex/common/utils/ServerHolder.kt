/*
 * Holds the app-wide ApiUrls; the host getters read it on each call, so setUrls takes effect
 * immediately.
 */
package cn.almenex.common.utils

object ServerHolder {
    private var urls: ApiUrls = ApiUrls()

    fun getUrls(): ApiUrls {
        return urls
    }

    fun setUrls(urls: ApiUrls) {
        this.urls = urls
    }

    fun getApiHost(): String {
        return urls.getApiHost()
    }

    fun getResourceHost(): String {
        return urls.getResourceHost()
    }
}
