/*
 * Mutable record holding a default value of any type together with its versionCode, key, type and
 * vertype strings.
 */
package com.dordeza.UVCCameraXacti.data

data class VersionDefaultPref (
    var versionCode: String,
    var key: String,
    var type: String,
    var default: Any,
    var vertype: String
)
