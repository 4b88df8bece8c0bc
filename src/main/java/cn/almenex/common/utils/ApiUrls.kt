/*
 * Overrides four UrlBuilder hosts with HTTPS ones; getCncHost, getUvHost and getPHost keep the
 * base values, so toCdnUrl still uses them.
 */
package cn.almenex.common.utils

open class ApiUrls : UrlBuilder() {

    override fun getApiHost(): String {
        return "https://dnc.app.example/"
    }

    override fun getDataHost(): String {
        return "https://dnv.app.example/"
    }

    override fun getVideoHost(): String {
        return "https://dnv.app.example/"
    }

    override fun getResourceHost(): String {
        return "https://dnp.app.example/resources/"
    }
}
