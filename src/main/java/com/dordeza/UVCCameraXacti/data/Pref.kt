package com.dordeza.UVCCameraXacti.data

/**
 * Pref data class
 *
 * @param name      UI表示名
 * @param key       SharedPreferences key
 * @param type      項目種別
 * @param default   初期値
 * @param vertype   指定するVERSION種別
 */

data class Pref(
    var name: String,
    var key: String,
    var type: String,
    var default: Any,
    var vertype: String
) {
}
