/*
 * Loads the user-visible settings from two XML resources and keeps them in the "appsettings"
 * preferences file. app_pref gives each setting's key, type and current default, and
 * version_default gives, per versionCode, defaults that changed between versions. Both lists are
 * parsed once, when the object is built. initializeAppPreferences writes the app_pref defaults
 * into the file, and migrateDefaultSetting uses the two lists to move a setting that still holds
 * an old default onto the current one. From either resource, only entries whose vertype is V2 or
 * all are used.
 */
package com.dordeza.UVCCameraXacti.data

import android.content.Context
import android.content.SharedPreferences
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.utils.LogUtil
import org.xmlpull.v1.XmlPullParser

/**
 * アプリ設定クラス
 *
 * ユーザーが見える設定を保存する
 */
class AppSetting(val context: Context) {

    private val TAG = "AppSetting"
    private var DEBUG = false

    /**
     * These are assigned only in initializeAppPreferences; before it runs both are null and
     * setSettingValue does nothing.
     */
    private var mPrefAppsettings: SharedPreferences? = null
    private var mPrefEditor: SharedPreferences.Editor? = null

    /**
     * Both lists are built when the object is created and are not reread afterwards, so each new
     * AppSetting parses the XML again.
     */
    private var currentInitialDataList =  this.readAppDefaultsList()
    private var versionDefaultDataList =  this.readAppVersionDefaultList()

    /**
     * Queues one value on the shared editor according to its type and ignores unknown types;
     * nothing is saved until the editor's apply(). For boolean and int, a null value throws
     * NullPointerException and a value of another class throws ClassCastException.
     */
    private fun setSettingValue(key: String, type: String, value: Any?) {

        if (null == mPrefEditor) return

        when(type) {
            "boolean" -> mPrefEditor!!.putBoolean(key, value!! as Boolean)
            "int" -> mPrefEditor!!.putInt(key, value!! as Int)
            "string" -> mPrefEditor!!.putString(key, "")
        }
    }

    /**
     * 設定の初期化
     */
    fun initializeAppPreferences() {
        val prefList = ArrayList<Pref?>()
        val xmlResource = context.resources.getXml(R.xml.app_pref)

        // The pull loop works like a small state machine: the start tag of Pref creates a fresh
        // item, TEXT keeps the latest text, and each closing child tag copies that text into the
        // item. Example:
        // <Pref><key>k</key><type>int</type><default>3</default><vertype>V2</vertype></Pref>
        // queues k as the int 3.
        var eventType = xmlResource.eventType

        // The editor is created before parsing so that every matching entry is queued on it and
        // all of them are committed together by the single apply() at the end.
        mPrefAppsettings = context.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
        mPrefEditor = mPrefAppsettings?.edit()

        var text = ""
        var prefItem: Pref? = null


        while (eventType != XmlPullParser.END_DOCUMENT) {
            val tagName = xmlResource.name
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    if (tagName == "Pref") {
                        prefItem = Pref("","","","","")
                    }
                }
                XmlPullParser.TEXT -> {
                    // text always holds the most recent text node, so an element with no text of
                    // its own would take the value left over from an earlier element.
                    text = xmlResource.text
                }
                XmlPullParser.END_TAG -> {
                    when(xmlResource.name) {
                        "name" -> {
                            prefItem?.name = text
                        }
                        "key" -> {
                            prefItem?.key = text
                        }
                        "type" -> {
                            prefItem?.type = text
                        }
                        "default" -> {
                            // type must close before default, because the default is converted
                            // using the type already stored. Boolean uses toBoolean, which gives
                            // true only for "true" in any case and false for anything else. Int
                            // uses toInt, which throws NumberFormatException on non-numeric text.
                            // Any other type keeps the raw text.
                            val value: Any = when(prefItem?.type) {
                                "boolean" -> text.toBoolean()
                                "int" -> text.toInt()
                                else -> text
                            }
                            prefItem?.default = value
                        }
                        "vertype" -> {
                            prefItem?.vertype = text
                            // vertype marks the end of an entry: the item is written only here, so
                            // vertype must be its last child, and entries marked for any other
                            // version are skipped.
                            if ("V2" == text || text == "all") {
                                if (DEBUG) {
                                    LogUtil.d(
                                        TAG,
                                        "name: ${prefItem?.name}, key: ${prefItem?.key}" +
                                                ", type: ${prefItem?.type}, default: ${prefItem?.default}" +
                                                ", vertype: ${prefItem?.vertype}"
                                    )
                                }
                                // Each matching entry replaces whatever value is already stored
                                // under its key.
                                setSettingValue(prefItem!!.key, prefItem.type, prefItem.default)
                            }
                        }
                    }
                }
            }
            eventType = xmlResource.next()
        }

        xmlResource.close()

        // Writes asynchronously; if nothing matched, this commits an empty edit.
        mPrefEditor?.apply()
    }

    // アプリ設定のデフォルト値リスト取得
    private fun readAppDefaultsList(): ArrayList<Pref?> {
        // Parses exactly like initializeAppPreferences but collects the matching items instead of
        // writing them, so the list holds the current default for each key.
        val prefList = ArrayList<Pref?>()
        val xmlResource = context.resources.getXml(R.xml.app_pref)

        var eventType = xmlResource.eventType

        var text = ""
        var prefItem: Pref? = null

        while (eventType != XmlPullParser.END_DOCUMENT) {
            val tagName = xmlResource.name
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    if (tagName == "Pref") {
                        prefItem = Pref("","","","","")
                    }
                }
                XmlPullParser.TEXT -> {
                    text = xmlResource.text
                }
                XmlPullParser.END_TAG -> {
                    when(xmlResource.name) {
                        "name" -> {
                            prefItem?.name = text
                        }
                        "key" -> {
                            prefItem?.key = text
                        }
                        "type" -> {
                            prefItem?.type = text
                        }
                        "default" -> {
                            val value: Any = when(prefItem?.type) {
                                "boolean" -> text.toBoolean()
                                "int" -> text.toInt()
                                else -> text
                            }
                            prefItem?.default = value
                        }
                        "vertype" -> {
                            prefItem?.vertype = text
                            if ("V2" == text || text == "all") {
                                if (DEBUG) {
                                    LogUtil.d(
                                        TAG,
                                        "name: ${prefItem?.name}, key: ${prefItem?.key}" +
                                                ", type: ${prefItem?.type}, default: ${prefItem?.default}" +
                                                ", vertype: ${prefItem?.vertype}"
                                    )
                                }
                                // Only non-null items are added here, which is why
                                // migrateDefaultSetting can use currentInitialDataList entries
                                // without further null checks.
                                prefList.add(prefItem!!)
                            }
                        }
                    }
                }
            }
            eventType = xmlResource.next()
        }

        xmlResource.close()
        return prefList
    }


    // アプリバージョンのデフォルト変更リスト取得
    private fun readAppVersionDefaultList(): ArrayList<VersionDefaultPref?> {
        val prefList = ArrayList<VersionDefaultPref?>()
        // Parsed like app_pref, except that entries open with Default and carry versionCode
        // instead of name; versionCode starts as "0", so an entry without one counts as code 0.
        val xmlResource = context.resources.getXml(R.xml.version_default)

        var eventType = xmlResource.eventType

        var text = ""
        var prefItem: VersionDefaultPref? = null

        while (eventType != XmlPullParser.END_DOCUMENT) {
            val tagName = xmlResource.name
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    if (tagName == "Default") {
                        prefItem = VersionDefaultPref("0","","","","")
                    }
                }
                XmlPullParser.TEXT -> {
                    text = xmlResource.text
                }
                XmlPullParser.END_TAG -> {
                    when(xmlResource.name) {
                        "versionCode" -> {
                            prefItem?.versionCode = text
                        }
                        "key" -> {
                            prefItem?.key = text
                        }
                        "type" -> {
                            prefItem?.type = text
                        }
                        "default" -> {
                            val value: Any = when(prefItem?.type) {
                                "boolean" -> text.toBoolean()
                                "int" -> text.toInt()
                                else -> text
                            }
                            prefItem?.default = value
                        }
                        "vertype" -> {
                            prefItem?.vertype = text
                            // The vertype filter matches the one used for app_pref, so both lists
                            // cover the same set of entries.
                            if ("V2" == text || text == "all") {
                                if (DEBUG) {
                                    LogUtil.d(
                                        TAG,
                                        "versionCode: ${prefItem?.versionCode}, key: ${prefItem?.key}" +
                                                ", type: ${prefItem?.type}, default: ${prefItem?.default}" +
                                                ", vertype: ${prefItem?.vertype}"
                                    )
                                }
                                prefList.add(prefItem!!)
                            }
                        }
                    }
                }
            }
            eventType = xmlResource.next()
        }

        xmlResource.close()
        return prefList
    }

    // デフォルト値と現在の値の比較
    private fun checkOldDefaultValue(sp: SharedPreferences, key: String, type: String, oldValue: Any?): Boolean {

        return when(type) {
            "boolean" -> sp.getBoolean(key, oldValue as Boolean) == oldValue
            "int" -> sp.getInt(key, oldValue as Int) == oldValue
            "string" -> sp.getString(key, oldValue as String) == oldValue
            else -> false
        }
    }

    /**
     * Only version_default entries whose versionCode is greater than lastVersion are considered.
     * Example: with lastVersion 5, entries with versionCode 6 and higher are checked, and 5 is
     * not.
     */
    fun migrateDefaultSetting(lastVersion: Long) {

        val sp = context.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
        val editor = sp?.edit()

        // Entries are checked in resource order. toLong throws NumberFormatException if a
        // versionCode is not numeric.
        versionDefaultDataList.forEach forItem@ { item ->
            if (item!!.versionCode.toLong() > lastVersion) {

                if (checkOldDefaultValue(sp, item.key, item.type, item.default)) {
                    // 旧デフォルト値だった場合は、新しいデフォルト値に変更
                    val currentInitialData = currentInitialDataList.find { it?.key == item.key }
                    if(null == currentInitialData) {
                        // 見つからない場合は次の項目へ
                        return@forItem
                    }

                    // The cast uses the type from version_default, so both resources must agree on
                    // a key's type, or this throws ClassCastException.
                    when(item.type) {
                        "boolean" -> editor?.putBoolean(item.key, currentInitialData.default as Boolean)
                        "int" -> editor?.putInt(item.key, currentInitialData.default as Int)
                        "string" -> editor?.putString(item.key, currentInitialData.default as String)
                    }
                    editor?.apply()
                    return@forItem // 次の項目へ
                }
            }
        }
    }
}
