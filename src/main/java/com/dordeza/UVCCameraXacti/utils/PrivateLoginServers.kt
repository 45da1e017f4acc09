/*
 * Fetches an organization's permission JSON over HTTPS and stores the result in SettingManager,
 * once per process until isQrLoaded is set back to false. judgeQrForLogin calls judgeQrAuth, which
 * moves to the IO dispatcher and calls connectToExternalServer. Under a lock, that method requests
 * the orgid-specific file, falls back to the base file when needed, and caches the outcome in
 * prevQrLoadedVal. httpsConnectionToExternalServer parses the response and, as side effects,
 * writes the login-required flag and the camera serial list to SettingManager.
 */
package com.dordeza.UVCCameraXacti.utils

import android.util.Base64
import com.dordeza.UVCCameraXacti.application.XacApplication
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.InputStreamReader
import java.net.SocketTimeoutException
import java.net.URL
import java.util.Date
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/*
 * 特別なってるサーバからデータを受け取ります。
 * いまのところ、QRコードアクセス権＆QRコード注意喚起権＆必須ログインの実行
 */
class PrivateLoginServers {
    /**
     * qr comes from is_allow_qr3 and qrSafetyAlert from is_allow_qrcaution; every failure path
     * returns both as false.
     */
    data class QRPermissionStatus(
        var qr: Boolean = false,
        var qrSafetyAlert: Boolean = false,
    )

    companion object {
        private val TAGS = "QrLoginServers"
        private const val TAG = "AppSettingActivity"

        /**
         * Returned as-is while isQrLoaded is true; written only inside qrLoadLock.
         */
        private var prevQrLoadedVal = QRPermissionStatus()

        /**
         * Serializes the check, fetch and set, so a concurrent caller waits and then receives the
         * cached value instead of sending a second request.
         */
        private val qrLoadLock = Any()

        /**
         * Set to true only after a complete successful parse. It separates a file that was parsed
         * with both flags false from a fetch that failed or returned 404.
         */
        private var isPermissionFileParsed = false

        /**
         * connectToExternalServer sets this to true after every attempt, including failed ones, so
         * a failure stays cached until something sets it back to false.
         */
        @JvmStatic
        var isQrLoaded = false
            set(value) { //もう一度ロードしたい場合
                LogUtil.d(TAG, "http access reset! val substitute $value")
                field = value
            }

        /**
         * Created when the companion object is first used, so XacApplication.context must already
         * be set by then.
         */
        val settingManager = SettingManager(XacApplication.context)

        /** QRコード権限が認可されているかを確認した後、SettingManager へ保存する */
        suspend fun judgeQrForLogin(orgid: Int) {
            LogUtil.d(TAG, "judgeQrForLogin started")

            // Can block for up to two HTTPS requests, with the timeouts applied to each one.
            val allowed = judgeQrAuth(orgid)
            if(allowed.qr) {
                // The grant is recorded as the current formatted time.
                val currentTimeZoneStamp: String = DateUtils.formatDateTime(Date())
                settingManager.setQrAuthorityCode(currentTimeZoneStamp)
            }
            if(allowed.qrSafetyAlert) {
                val currentTimeZoneStamp: String = DateUtils.formatDateTime(Date())
                settingManager.setQrSafetyAlertAuthorityDate(currentTimeZoneStamp)
                //QRコードが外れているときはOnにできない
                if( settingManager.isQrCodeMode() == SettingManager.IsQrCodeMode.ON //QRコードモードなら
                    && settingManager.isQRSafetyAlert() ) { // QR注意モードなら
                    settingManager.setQrCodeMode(SettingManager.IsQrCodeMode.OFF)
                }
            }
        }

        //QRコードの権限を外部サーバから読み込む
        suspend fun judgeQrAuth(orgid: Int): QRPermissionStatus {
            LogUtil.d(TAG,"judgeQrAuth Started")
            //QRコードのアクセス権をオンラインから読み込む 一度だけ
            return withContext(Dispatchers.IO) {
                connectToExternalServer(orgid)
            }
        }

        //外部サーバと接続してJSONを解析する
        fun connectToExternalServer(orgid: Int): QRPermissionStatus {
            synchronized(qrLoadLock) {
                if( !isQrLoaded ) {
                    //接続してQR権限もらい、結果から該当orgidがなければなし
                    val orgIdformatted: String = String.format("%06d", orgid)
                    val requestedURL = "${System.getProperty("uvccameraxacti.permissions.base", "https://permissions.example")}/apps/cloud/users/permissions/orgid_$orgIdformatted.json"
                    // Reset before each fetch so that a true value from an earlier load cannot
                    // suppress the fallback below.
                    isPermissionFileParsed = false
                    prevQrLoadedVal = httpsConnectionToExternalServer( requestedURL )
                    val qrFlag =
                        prevQrLoadedVal.qr || prevQrLoadedVal.qrSafetyAlert
                    // The fallback runs only when the orgid file was not parsed (for example a 404
                    // or a timeout). A parsed file whose flags are both false is kept, and the
                    // base result replaces the orgid result.
                    if( !qrFlag && !isPermissionFileParsed ) {
                        //該当 orgid がなければベース ver
                        prevQrLoadedVal = httpsConnectionToExternalServer( "${System.getProperty("uvccameraxacti.permissions.base", "https://permissions.example")}/apps/cloud/users/permissions/orgid_base.json" )
                    }
                    // Also set when both requests failed.
                    isQrLoaded = true
                    LogUtil.d(TAG,"connectToExternalServer ret. $prevQrLoadedVal")
                }else {
                    LogUtil.d(TAG,"connectToExternalServer fast return.")
                }
                return prevQrLoadedVal
            }
        }

        private fun httpsConnectionToExternalServer( requestedURL: String
        ): QRPermissionStatus {
            val url = URL(requestedURL)

            val urlConnection: HttpsURLConnection = (url.openConnection() as HttpsURLConnection).apply {
                setRequestProperty("Authorization",
                    "Basic " + Base64.encodeToString("USER:PASSWORD".toByteArray(), Base64.NO_WRAP))
            }

            try {
                // Each limit is 20 s, so one request can take about 40 s in the worst case.
                urlConnection.connectTimeout = 20000
                urlConnection.readTimeout = 20000
                urlConnection.connect()

                //レスポンスは bodyText にいれていく
                val stringBuilder = StringBuilder()
                // Lines are joined without separators, which the JSON parser accepts.
                val bodyText =
                    BufferedReader(InputStreamReader(urlConnection.inputStream, Charsets.UTF_8)).use {
                        it.forEachLine { line ->
                            stringBuilder.append(line)
                        }
                        stringBuilder.toString()
                    }

                var isAllowQr3 = false
                var isAllowQrCaution = false
                var isLoginRequired = false
                var serialsAllowedToRegister: Array<String>? = null

                //JSON Parse
                val jsonObject = JSONObject(bodyText).getJSONObject("data")
                // optBoolean yields false for a missing or non-boolean key.
                isAllowQr3 = jsonObject.optBoolean("is_allow_qr3")
                isAllowQrCaution = jsonObject.optBoolean("is_allow_qrcaution")
                isLoginRequired = jsonObject.optBoolean("is_login_required")

                //これは文字ベースではなく配列となっている
                if(jsonObject.has("smapho_camera_serials")) {
                    jsonObject.getJSONArray("smapho_camera_serials").let { jsonArray ->
                        serialsAllowedToRegister =
                            (0 until jsonArray.length()).map {
                                try {
                                    jsonArray.getString(it)
                                } catch (e: JSONException) {
                                    "ErrorInJSON"
                                } catch (e: Exception) {
                                    "ErrorInAny"
                                }
                            }.toTypedArray()
                    }
                    settingManager.setRegisterAllowInCameraSerials(serialsAllowedToRegister!!)
                }
                // Written on every successful parse. Only the 404 path below also writes it (as
                // false); the other failures leave it unchanged.
                settingManager.setRequiredLoginEnabled(isLoginRequired)
                isPermissionFileParsed = true
                return QRPermissionStatus(isAllowQr3 , isAllowQrCaution)
            }catch (e: FileNotFoundException) {
                try {
                    val stringBuilder = StringBuilder()
                    val errorContent = urlConnection.errorStream
                    val bodyText = BufferedReader(InputStreamReader(errorContent, Charsets.UTF_8)).use {
                        it.forEachLine { line ->
                            stringBuilder.append(line)
                        }
                        stringBuilder.toString()
                    }
                    LogUtil.e(TAG, "response 404? $url :$bodyText")
                    settingManager.setRequiredLoginEnabled(false)
                    return QRPermissionStatus(false)
                } catch (e2: Exception) {
                    LogUtil.e(TAG, "data error response. $url :err is $e and $e2")
                }

            } catch (e: SocketTimeoutException) {
                LogUtil.e(TAG, "Socket timeout!! $url :")
            } catch (e: Exception) {
                LogUtil.e(TAG, "Unknown error or timeout!! or JSON Error $url :$e")
            }
            // Timeouts and other errors write no settings.
            return QRPermissionStatus(false)
        }
    }
}
