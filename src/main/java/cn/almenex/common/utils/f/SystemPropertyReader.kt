/*
 * Reads system properties by calling a static get(String) reflectively on a class resolved once
 * when the object initialises. If the class or method cannot be found, the cached method is null
 * and every lookup returns null instead of throwing.
 */
package cn.almenex.common.utils.f

import java.lang.reflect.Method

object SystemPropertyReader {
    private val getPropertyMethod = findGetMethod(loadClassOrNull("android.os.SystemProperties"))
    private fun loadClassOrNull(fqn: String): Class<*>? = try {
        Class.forName(fqn)
    } catch (notFound: ClassNotFoundException) {
        try {
            // This is a second attempt through the system class loader; if it also fails, null
            // flows into findGetMethod.
            ClassLoader.getSystemClassLoader().loadClass(fqn)
        } catch (notFound2: ClassNotFoundException) {
            null
        }
    }

    private fun findGetMethod(klass: Class<*>?): Method? = try {
        klass?.getMethod("get", String::class.java)
    } catch (ignored: Exception) {
        null
    }

    @JvmStatic
    fun getProperty(key: String): String? {
        return try {
            // A null receiver is used because the method is static; a non-String result becomes
            // null through the safe cast.
            val value = getPropertyMethod?.invoke(null, key) as? String
            val trimmedValue = value?.trim()
            // Blank values count as absent: "  " trims to empty and returns null, so callers see
            // only null or non-empty text.
            if (!trimmedValue.isNullOrEmpty()) trimmedValue else null
        } catch (ignored: Exception) {
            null
        }
    }
}
