/*
 * Turns a push payload into navigation. A bare http(s) URL, or a JSON payload whose pageId is a
 * URL, opens a web view; any other pageId is taken as an activity class in this app and started
 * with extras built from the payload's params object. parseBundle reads each params key as
 * "name:type" and puts scalars, Uri values and JSON-decoded Parcelable or Serializable objects in
 * the Bundle, handing array and list types to parseArrayOrList. The object holds no state.
 */
package com.evneren.flash.push

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import cn.almenex.common.utils.Logger
import com.evneren.flash.config.AppRouter
import com.evneren.lib.bi.JsonHelper as JsonUtils
import java.io.Serializable
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object PushMessageHandler {
    /**
     * Returns "" both when content is not a JSON object and when it has no pageId, so callers
     * cannot tell those cases apart.
     */
    fun parsePageId(content: String): String {
        return try {
            JSONObject(content).optString("pageId", "")
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Returns true only once a web view was asked to open or an activity was started, and false
     * for invalid JSON, an empty pageId, an unresolvable activity or a failure while building
     * extras.
     */
    fun handle(context: Context, content: String): Boolean {
        return when {
            // A raw URL payload is opened as is, with an empty title.
            content.startsWith("http://") || content.startsWith("https://") -> {
                AppRouter.openWebView(context, content, "")
                true
            }
            else -> {
                val jsonObject = try {
                    JSONObject(content)
                } catch (e: Exception) {
                    // Content that is neither a URL nor JSON makes handle itself return false
                    // here.
                    return false
                }
                // optString yields "" for a missing key, which the next branch treats as nothing
                // to open.
                val pageId: String? = jsonObject.optString("pageId")
                when (pageId) {
                    null, "" -> false
                    else ->
                        when {
                            pageId.startsWith("http://") || pageId.startsWith(
                                "https://"

                            ) -> {
                                val params = jsonObject.optJSONObject("params")
                                // The title comes from params.title, or "" when params or title is
                                // absent.
                                AppRouter.openWebView(context, pageId, params?.optString("title") ?: "")
                                true
                            }
                            else -> when {
                                else -> {
                                    val params = jsonObject.optJSONObject("params")
                                    val intent = Intent()
                                    // pageId is paired with the context's package, so it must be a
                                    // fully qualified activity class name inside this app.
                                    intent.component =
                                        ComponentName(context, pageId)
                                    // resolveActivity returns null when no activity matches the
                                    // component, so an unknown pageId ends in false instead of an
                                    // ActivityNotFoundException.
                                    val resolveInfo = context.packageManager.resolveActivity(intent, 0)
                                    when (resolveInfo) {
                                        null -> false
                                        else -> try {
                                            // Errors from parseBundle, such as a class that cannot
                                            // be loaded, malformed JSON or a failed cast, are
                                            // caught below and turn into false.
                                            val bundle = Bundle()
                                            parseBundle(params, bundle)
                                            intent.putExtras(bundle)
                                            // Starting an activity from a context that is not an
                                            // Activity requires NEW_TASK.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            context.startActivity(intent)
                                            true
                                        } catch (e: Exception) {
                                            Log.e("PushMessageHandler", "parse params error:", e)
                                            false
                                        }
                                    }
                                }
                            }
                        }
                }
            }
        }
    }

    /**
     * Each key has the form name:type and the type picks the Bundle call: S string, U Uri, b byte,
     * d double, f float, i int, l long; L or P plus a class name decodes the value with JsonUtils;
     * [ or < plus an element type means array or list. For example "count:i" with 3 gives
     * putInt("count", 3). A null json leaves bundle unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(ClassNotFoundException::class, JSONException::class)
    fun parseBundle(json: JSONObject?, bundle: Bundle) {
        if (json == null) return
        val keys = json.keys()
        while (keys.hasNext()) {
            val key: String = keys.next()
            // With no colon, name is the whole key and type is "", which reaches the untyped
            // branch below.
            val name = key.substringBefore(':')
            val type = key.substringAfter(':', "")
            if (type.startsWith('L') || type.startsWith('P')) {
                // Throws ClassNotFoundException when the text after the prefix is not a loadable
                // class name.
                val clz = Class.forName(type.substring(1))
                val obj = JsonUtils.fromJson<Any>(json.optString(key), clz as Type)
                // L prefers Serializable and P prefers Parcelable; either falls back to the other
                // interface, and an object with neither is only logged.
                when {
                    type.startsWith('L') && obj is Serializable -> bundle.putSerializable(name, obj)
                    obj is Parcelable -> bundle.putParcelable(name, obj)
                    obj is Serializable -> bundle.putSerializable(name, obj)
                    else -> Logger.warn("PushMessageHandler", "$name:$type not support ")
                }
            } else if ((type.startsWith("[").or(type.startsWith("<"))) && type.length > 1) {
                // Reached for types such as "[i" or "<S"; a bare "[" or "<" fails the length check
                // and goes to the scalar branch.
                parseArrayOrList(bundle, name, type, json, key)
            } else {
                // Unknown or empty types use the JSON value's runtime type: an Int, Double (stored
                // as float), Boolean or String is put under key itself, which equals name only
                // when the key has no colon; other values such as nested objects or arrays put
                // nothing.
                when (type) {
                    "S" -> bundle.putString(name, json.optString(key))
                    "U" -> bundle.putParcelable(name, Uri.parse(json.optString(key)))
                    "b" -> bundle.putByte(name, json.optInt(key).toByte())
                    "d" -> bundle.putDouble(name, json.optDouble(key))
                    "f" -> bundle.putFloat(name, json.optDouble(key).toFloat())
                    "i" -> bundle.putInt(name, json.optInt(key))
                    "l" -> bundle.putLong(name, json.optLong(key))
                    else ->
                        when (val v = json.get(key)) {
                            is Int -> bundle.putInt(key, v)
                            is Double -> bundle.putFloat(key, v.toFloat())
                            is Boolean -> bundle.putBoolean(key, v)
                            is String -> bundle.putString(key, v)
                        }
                }
            }
        }
    }

    /**
     * Puts nothing when the value under key is absent or not a JSON array. The first character of
     * type is [ for an array or < for a list, and the rest, arrType, uses the same letters as
     * parseBundle.
     */
    @Throws(ClassNotFoundException::class, JSONException::class)
    private fun parseArrayOrList(bundle: Bundle, name: String, type: String, json: JSONObject, key: String) {
        val jsonArr: JSONArray = json.optJSONArray(key) ?: return
        val isList = type.contains('<')
        val size = jsonArr.length()
        val arrType = type.substring(1)
        // An element type containing L or P takes the object path; its first character is dropped
        // and the rest loaded as a class, so arrType "PItem" loads Item.
        if (arrType.contains('L') || arrType.contains('P')) {
            val clz = Class.forName(arrType.substring(1))
            // getInterfaces lists only interfaces the class declares itself, not those inherited
            // from a superclass.
            val isSer = clz.interfaces.contains(Serializable::class.java)
            val isPa = clz.interfaces.contains(Parcelable::class.java)
            // Serializable is chosen when the prefix is L or the class is not Parcelable;
            // otherwise a Parcelable class uses the Parcelable puts, and a class with neither is
            // only logged.
            when {
                (arrType.startsWith('L') || !isPa) && isSer ->
                    if (isList) {
                        val ret = arrayListOf<Serializable>()
                        for (i in 0 until jsonArr.length()) {
                            ret.add(JsonUtils.fromJson(jsonArr.getString(i), clz) as Serializable)
                        }
                        bundle.putSerializable(name, ret)
                    } else {
                        // The runtime type is a Java Object array, which is Serializable, so the
                        // cast holds.
                        val ret = Array(size) { JsonUtils.fromJson(jsonArr.getString(it), clz) as Any? }
                        bundle.putSerializable(name, ret as Serializable)
                    }
                isPa ->
                    if (isList) {
                        val objList = arrayListOf<Parcelable>().apply {
                            for (i in 0 until jsonArr.length()) {
                                val element = JsonUtils.fromJson(jsonArr.getString(i), clz) as Parcelable
                                add(element)
                            }
                        }
                        bundle.putParcelableArrayList(name, objList)
                    } else {
                        val objArr = Array(size) { JsonUtils.fromJson(jsonArr.getString(it), clz) as Parcelable }
                        bundle.putParcelableArray(name, objArr)
                    }
                else -> Logger.warn("PushMessageHandler", "$name:$type not support ")
            }
        } else {
            // S and U honour the list form and i gives an Integer ArrayList for "<", while b, d, f
            // and l always store primitive arrays; any other letter puts nothing.
            when (arrType) {
                "S" -> {
                    // Missing or null elements become "", and in the numeric cases below
                    // non-numbers become 0, or NaN for optDouble.
                    val strArr = Array(size) { index -> jsonArr.optString(index, "") }
                    if (isList) {
                        bundle.putStringArrayList(name, arrayListOf(*strArr))
                    } else {
                        bundle.putStringArray(name, strArr)
                    }
                }
                "U" -> {
                    val uris = Array(size) { index -> Uri.parse(jsonArr.optString(index, "")) }
                    if (isList) {
                        bundle.putParcelableArrayList(name, arrayListOf(*uris))
                    } else {
                        bundle.putParcelableArray(name, uris)
                    }
                }
                "b" -> {
                    // toByte keeps only the low 8 bits, so 300 becomes 44.
                    val byteArr = ByteArray(size) { index -> jsonArr.optInt(index).toByte() }
                    bundle.putByteArray(name, byteArr)
                }
                "d" -> {
                    val doubleArr = DoubleArray(size) { index -> jsonArr.optDouble(index) }
                    bundle.putDoubleArray(name, doubleArr)
                }
                "f" -> {
                    val floatArr = FloatArray(size) { index -> jsonArr.optDouble(index).toFloat() }
                    bundle.putFloatArray(name, floatArr)
                }
                "i" -> {
                    val intArr = IntArray(size) { index -> jsonArr.optInt(index, 0) }
                    if (isList) {
                        bundle.putIntegerArrayList(name, arrayListOf(*intArr.toTypedArray()))
                    } else {
                        bundle.putIntArray(name, intArr)
                    }
                }
                "l" -> {
                    val longArr = LongArray(size) { index -> jsonArr.optLong(index, 0L) }
                    bundle.putLongArray(name, longArr)
                }
            }
        }
    }
}
