package com.tormelin.ereader.util

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * An object as JSON that carries its own type, so that it can be read back without the reader
 * naming it (a list also names the type of its items); used to hand objects to another screen.
 */
object JsonUtil {

    private val gson = Gson()

    /** The object as JSON, marked with [key] (what it is) and its type. */
    fun toJson(value: Any?, key: String): String {
        val json = JsonObject()
        json.addProperty("key", key)
        if (value != null) {
            json.addProperty("type", value.javaClass.name)
            (value as? Collection<*>)?.firstOrNull()?.let { json.addProperty("itemType", it.javaClass.name) }
            json.add("data", gson.toJsonTree(value))
        }
        return json.toString()
    }

    /** The object that toJson wrote, or null when the text is none of its. */
    fun fromJson(json: String?): Any? = try {
        val root = JsonParser.parseString(json ?: "").asJsonObject
        val type = Class.forName(root.get("type").asString)
        val itemType = root.get("itemType")?.asString?.let { Class.forName(it) }
        gson.fromJson<Any>(root.get("data"), if (itemType != null) TypeToken.getParameterized(type, itemType).type else type)
    } catch (e: Exception) {
        null
    }
}
