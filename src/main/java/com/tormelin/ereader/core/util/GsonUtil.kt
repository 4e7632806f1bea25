/*
 * Wraps Gson to parse JSON into objects and to serialize objects back. Null input becomes null,
 * and any exception becomes null or an empty string instead of being thrown. Each call builds a
 * new Gson.
 */
package com.tormelin.ereader.core.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object GsonUtil {

    /**
     * 将json字符串转为Bean
     */
    inline fun <reified T> fromJsonStr(jsonStr: String?): T? {
        if (jsonStr == null) {
            return null
        }
        return try {
            val gson = Gson()
            // The reified T lets the anonymous TypeToken capture the full type, including generic
            // arguments, e.g. List<String> rather than a raw List.
            gson.fromJson<T>(jsonStr, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 将json字符串转为Bean
     */
    fun <T> fromJsonStr(jsonStr: String?, clazz: Class<T>?): T? {
        if (jsonStr == null) {
            return null
        }
        return try {
            return Gson().fromJson(jsonStr, clazz)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 将Bean转为json字符串
     */
    fun toJsonStr(any: Any?): String {
        return try {
            return Gson().toJson(any)
        } catch (e: Exception) {
            ""
        }
    }
}
