/*
 * Turns relative paths into full URLs by prefixing one of several open host getters. Subclasses
 * such as ApiUrls override hosts, and the builders pick up the overrides because they call the
 * getters virtually. Every builder first checks isAbsolute and returns such URLs untouched.
 */
package cn.almenex.common.utils

import android.text.TextUtils

open class UrlBuilder {

    open fun getApiHost(): String {
       return "http://qns.app.example/"
    }

    open fun getDataHost(): String {
        return "http://qns.app.example/"
    }

    open fun getVideoHost(): String {
        return "http://video.app.example/"
    }

    open fun getResourceHost(): String {
        return "http://qnp.app.example/resources/"
    }

    open fun getCncHost(): String {
        return "http://qnc.studio.example/"
    }

    open fun getUvHost(): String {
        return "http://qnuv.studio.example/"
    }

    open fun getPHost(): String {
        return "http://qnp.studio.example/"
    }

    fun toAbsolute(src: String): String {
        if (TextUtils.isEmpty(src)) {
            return src
        }
        if (isAbsolute(src)) {
            return src
        }
        // For example, "user/info" becomes getApiHost() followed by "user/info".
        return "${getApiHost()}${src}"
    }

    fun toResourceUrl(aurl: String): String {
        // TextUtils.isEmpty only catches empty input; whitespace-only paths are still prefixed.
        if (!TextUtils.isEmpty(aurl)) {
            var url = aurl
            if (isAbsolute(url)) {
                return url
            }
            // Paths starting with "resources" lose their "resources/" prefix because the resource
            // host already ends with it: "resources/img/a.png" becomes getResourceHost() plus
            // "img/a.png".
            if (url.startsWith("resources")) {
                url = url.replace("resources/", "")
            }
            return "${getResourceHost()}$url"
        } else {
            return ""
        }
    }

    fun toCdnUrl(url: String): String {
        if (url.isEmpty()) {
            return url
        }
        if (isAbsolute(url)) {
            return url
        }
        // Relative paths go to getCncHost, which ApiUrls does not override.
        return "${getCncHost()}$url"
    }

    /** Relative paths of the shared resources, on the resource host. */
    fun toPrimaryUrl(url: String): String = if (url.isEmpty() || isAbsolute(url)) url else "${getResourceHost()}$url"

    /** The same paths on the public host, the second copy of the resources. */
    fun toBackupUrl(url: String): String = if (url.isEmpty() || isAbsolute(url)) url else "${getPHost()}$url"

    /** Relative paths of users' uploads, on the upload host. */
    fun toSecureUrl(url: String): String = if (url.isEmpty() || isAbsolute(url)) url else "${getUvHost()}$url"

    /** The lemon image host, which blocks with a lemonHost flag are read from. */
    fun getLemonHostUrl(): String = getCncHost()

    companion object {

        fun isAbsolute(url: String): Boolean {
            return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("data://") || url.startsWith("asset://")
                    || url.startsWith("content://") || url.startsWith("file://") || url.startsWith("res://")
        }
    }
}
