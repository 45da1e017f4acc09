/*
 * Round-trips a list of strings through a JSON array string with Gson. It builds a List<String>
 * type token so that fromJson returns a typed list, and makes a new Gson on every call.
 */
package com.dordeza.UVCCameraXacti.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

open class DataConverter {
    fun fromStringList(listData: List<String>): String {
        val gson = Gson()
        val type = object : TypeToken<List<String>>() {}.type
        return gson.toJson(listData, type)
    }

    fun toStringList(listString: String): List<String> {
        val gson = Gson()
        val type = object : TypeToken<List<String>>() {}.type
        return gson.fromJson(listString, type)
    }
}
