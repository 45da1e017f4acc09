/*
 * Fetches an organization's QR permission flags over HTTPS and records the outcome in
 * SettingManager. judgeQrForLogin calls judgeQrAuth, which moves the blocking work to the IO
 * dispatcher and calls connectToExternalServer. That method fetches the org-specific JSON, falls
 * back to the base JSON when both flags come back false, and caches the result in prevQrLoadedVal
 * behind the isQrLoaded flag. httpsConnectionToExternalServer does the request and parsing, and
 * also stores the login-required flag as a side effect. Setting isQrLoaded back to false makes the
 * next call fetch again.
 */
package com.dordeza.UVCCameraXacti.utils

import android.util.Base64
import com.dordeza.UVCCameraXacti.application.XacApplication
import java.io.FileNotFoundException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.Date
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class QrLoginServers {

    /**
     * Result of one permission fetch; both flags default to false, which is also what every
     * failure path returns.
     */
    data class QRPermissionStatus(
        var qr: Boolean = false,
        var qrSafetyAlert: Boolean = false
    )

    companion object {
        private val TAG = "AppSettingActivity"
        private val TAGS = QrLoginServers::class.java.simpleName

        val settingManager = SettingManager(XacApplication.context)

        /**
         * Once true, connectToExternalServer returns the cached prevQrLoadedVal without network
         * access; every assignment is logged.
         */
        @JvmStatic
        var isQrLoaded = false
            set(value) {
                LogUtil.d(TAG, "http access reset! val substitute ${value}")
                field = value
            }

        /**
         * Last fetched result, returned on cache hits; it starts with both flags false.
         */
        private var prevQrLoadedVal: QRPermissionStatus = QRPermissionStatus(false, false)

        private val qrLoadedLock = Any()

        /**
         * Stamps the current time for each granted permission. When the safety alert permission is
         * granted while QR code mode is ON and the safety alert setting is true, QR code mode is
         * switched OFF.
         */
        suspend fun judgeQrForLogin(orgid: Int) {
            LogUtil.d(TAG, "judgeQrForLogin started")
            var qrPermStatus = judgeQrAuth(orgid)
            if (qrPermStatus.qr) {
                settingManager.setQrAuthorityCode(DateUtils.formatDateTime(Date()))
            }
            if (qrPermStatus.qrSafetyAlert) {
                settingManager.setQrSafetyAlertAuthorityDate(DateUtils.formatDateTime(Date()))
                if (settingManager.isQrCodeMode() == SettingManager.IsQrCodeMode.ON) {
                    if (settingManager.isQRSafetyAlert() == true) {
                        settingManager.setQrCodeMode(SettingManager.IsQrCodeMode.OFF)
                    }
                }
            }
        }

        suspend fun judgeQrAuth(orgid: Int): QRPermissionStatus {
            LogUtil.d(TAG, "judgeQrAuth Started")
            return withContext(Dispatchers.IO) {
                connectToExternalServer(orgid)
            }
        }

        private fun connectToExternalServer(orgid: Int): QRPermissionStatus {
            var ret: QRPermissionStatus
            synchronized (qrLoadedLock) {
                ret =
                if (isQrLoaded == false) {
                    // Zero-pads orgid to six digits, so 42 becomes "000042" in the
                    // per-organization file name.
                    val orgidStr = String.format("%06d",orgid)
                    val destinationUrl =
                        "${System.getProperty("uvccameraxacti.permissions.base", "https://permissions.example")}/apps/cloud/users/permissions/orgid_$orgidStr.json"
                    prevQrLoadedVal = httpsConnectionToExternalServer(destinationUrl)
                    if (prevQrLoadedVal.qr == false && prevQrLoadedVal.qrSafetyAlert==false) {
                        // nothing granted for this organization: fall back to the base permissions
                        prevQrLoadedVal =
                            httpsConnectionToExternalServer("${System.getProperty("uvccameraxacti.permissions.base", "https://permissions.example")}/apps/cloud/users/permissions/orgid_base.json")
                    }
                    // Set after any fetch, including an all-false result from a failure, so that
                    // result is also cached until the flag is reset.
                    isQrLoaded = true
                    LogUtil.d(TAG,"connectToExternalServer ret. $prevQrLoadedVal")
                    prevQrLoadedVal
                } else {
                    LogUtil.d(TAG,"connectToExternalServer fast return.")
                    prevQrLoadedVal
                }
            }

            return ret
        }

        /**
         * Sends a GET with a Basic Authorization header and 20 second connect and read timeouts.
         * It joins the body lines without separators and reads is_allow_qr3, is_allow_qrcaution
         * and is_login_required from the "data" object, each defaulting to false when absent. A
         * missing "data" object throws and ends in the all-false result.
         */
        private fun httpsConnectionToExternalServer(url: String): QRPermissionStatus {
            var qrAuth = false
            var qrSafetyAlertAuth = false

            val urls = URL(url)
            val connection = urls.openConnection() as HttpsURLConnection
            try {
                val authString = "API_USER:API_PASSWORD"
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(authString.toByteArray(), Base64.NO_WRAP));
                connection.connectTimeout = 20000
                connection.readTimeout = 20000

                connection.connect()

                val stringBuilder = StringBuilder()
                connection.inputStream.bufferedReader().use {
                    it.readLines().forEach { line ->
                        stringBuilder.append(line)
                    }
                }
                val res = stringBuilder.toString()

                val data = JSONObject(res).getJSONObject("data")
                qrAuth = data.optBoolean("is_allow_qr3", false)
                qrSafetyAlertAuth = data.optBoolean("is_allow_qrcaution", false)
                var isLoginRequired = data.optBoolean("is_login_required", false)
                // The login-required setting is written only after a successful parse; error paths
                // leave it unchanged.
                settingManager.setRequiredLoginEnabled(isLoginRequired)
                return QRPermissionStatus(qrAuth, qrSafetyAlertAuth)

            } catch (e: FileNotFoundException) {
                // 404だった場合
                try {
                    // The error body is read only for logging, and the method still falls through
                    // to the all-false result.
                    val stringBuilder = StringBuilder()
                    connection.errorStream.bufferedReader().use {
                        it.readLines().forEach { line ->
                            stringBuilder.append(line)
                        }
                    }
                    val res = stringBuilder.toString()
                    LogUtil.e(TAG, "response 404? $urls :" + res)
                } catch (e2: Exception) {
                    // Logs the original exception together with the one raised while reading the
                    // error stream.
                    LogUtil.e(TAG, "data error response. $urls :err is $e and $e2")
                }
            }catch (e: SocketTimeoutException) {
                LogUtil.e(TAG, "Socket timeout!! $urls :"  )
            } catch (e: Exception) {
                LogUtil.e(TAG, "Unknown error or timeout!! or JSON Error $urls :$e")
            }

            // Reached only after a caught exception, so a network failure, HTTP error status or
            // JSON failure yields no permissions.
            return QRPermissionStatus(false,false)
        }
    }

}
