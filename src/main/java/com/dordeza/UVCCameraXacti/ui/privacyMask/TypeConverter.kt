/*
 * Room type converters of PrivacyMaskTargetDatabase: a List<String> column is stored as one JSON
 * array text and read back into the same list.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask

import com.google.gson.Gson

class TypeConverter {
    @androidx.room.TypeConverter
    fun fromStringList(list: List<String>): String = Gson().toJson(list)

    @androidx.room.TypeConverter
    fun toStringList(json: String): List<String> = Gson().fromJson(json, Array<String>::class.java).toList()
}
