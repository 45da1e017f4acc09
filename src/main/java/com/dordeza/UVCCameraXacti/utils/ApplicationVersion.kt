/*
 * Runs a settings migration when the installed version code is higher than the one last recorded
 * in the "appsettings" preferences, or when none was recorded. settingsMigration compares the
 * stored code with the PackageManager one through checkAppVersionByCode. It then asks AppSetting
 * to migrate defaults and stores the current code, so the next launch compares SAME. Dotted
 * version names can also be compared segment by segment.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.dordeza.UVCCameraXacti.data.AppSetting
import kotlin.math.max

object ApplicationVersion {
    /**
     * Example: with 5 stored and 7 installed, the result is OLDER, so migrateDefaultSetting(5)
     * runs and 7 is stored. With 8 stored after a downgrade to 7, the result is NEWER and nothing
     * changes, so 8 stays recorded. Migration always runs before the new code is saved.
     */
    fun settingsMigration(context: Context) {
        //前回Ver記録を参照
        val storedAppVer = context.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
            .getLong("AppVersion", 0L)

        //一度も起動していない時も差し替え
        if (storedAppVer == 0L) {
            //デフォルト設定を差替え
            AppSetting(context).migrateDefaultSetting(storedAppVer)

            //現在バージョンを保存
            context.getSharedPreferences("appsettings", Context.MODE_PRIVATE).edit()
                .putLong("AppVersion", getAppCurrentVersionCode(context)).apply()
        } else {
            //前回と今回のバージョン番号比較
            val result = checkAppVersionByCode(context, storedAppVer)
            when (result) {
                Compare.OLDER -> {
                    //デフォルト設定のマイグレーション
                    AppSetting(context).migrateDefaultSetting(storedAppVer)
                    //現在バージョンを保存
                    context.getSharedPreferences("appsettings", Context.MODE_PRIVATE).edit()
                        .putLong("AppVersion", getAppCurrentVersionCode(context)).apply()
                }

                else -> {
                    //なにもしない（今までと同じ条件で起動）
                }
            }
        }
    }

    /**
     * Describes the argument version relative to the installed one: NEWER means the argument is
     * higher.
     */
    enum class Compare {
        SAME,  //同じ
        NEWER, //最新
        OLDER, //旧
    }

    /**
     * AndroidManifestより現在のバージョン名を取得する
     */
    private fun getAppCurrentVersionName(context: Context): String {
        val packageManager = context.packageManager
        var versionName = ""

        try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            versionName = packageInfo!!.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionName
    }

    /**
     * AndroidManifestより現在のバージョンコードを取得する
     */
    private fun getAppCurrentVersionCode(context: Context): Long {
        // -1 is returned when the package lookup fails, and settingsMigration would then record
        // that value.
        var versionCode: Long = -1

        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from API 28; older releases only expose the int versionCode.
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (_: PackageManager.NameNotFoundException) {
        }

        return versionCode
    }

    /**
     * 引数versionCodeの奥が新しいか古いかを判定する
     */
    private fun checkAppVersionByCode(context: Context, versionCode: Long): Compare {
        val currentVersionCode = getAppCurrentVersionCode(context)

        return if (versionCode > currentVersionCode) {
            Compare.NEWER
        } else if (versionCode < currentVersionCode) {
            Compare.OLDER
        } else {
            Compare.SAME
        }
    }

    /**
     * 引数versionName(x.x.x.x.x書式)の奥が新しいか古いかを判定する
     */
    private fun checkAppVersionByName(context: Context, versionName: String): Compare {
        // 比較するバージョンを"."ごとに分割して数値に変換
        val currentVersionParts =
            getAppCurrentVersionName(context).split(".").map { it.toIntOrNull() ?: 0 }
        // Non-numeric segments count as 0, and the shorter list is padded with 0 below, so "1.2"
        // equals "1.2.0" and "1.x" equals "1.0".
        val compareVersionParts =
            versionName.split(".").map { it.toIntOrNull() ?: 0 }

        // 大きい方のバージョン番号の配列長を基準にして比較
        val maxLength = max(currentVersionParts.size, compareVersionParts.size)

        // 各バージョン番号を比較
        for (i in 0 until maxLength) {
            val currentVersionPart = currentVersionParts.getOrElse(i) { 0 }
            val compareVersionPart = compareVersionParts.getOrElse(i) { 0 }

            // The first differing segment decides. Current "1.10" against argument "1.9" compares
            // 9 with 10 and returns OLDER, unlike a plain string comparison.
            if (compareVersionPart > currentVersionPart) {
                // 現在のバージョンより新しい場合
                return Compare.NEWER
            } else if (compareVersionPart < currentVersionPart) {
                // 現在のバージョンより古い場合
                return Compare.OLDER
            }
        }

        // すべてのバージョン番号が同じ場合
        return Compare.SAME
    }
}
