/*
 * Joins the Wi-Fi access point of a camera. isXactiCamAP tells whether the phone is already on a
 * camera's network (SSID starting with "CX-"), isAvailableSsid whether a network is in the last
 * scan, and wlanConnect asks the system to join one (Android 10 and later) and reports when it
 * becomes available or is lost, until wlanDisconnect withdraws the request.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import androidx.annotation.RequiresApi
import com.dordeza.UVCCameraXacti.application.XacApplication

class WLANManager private constructor(private val context: Context) {

    /**
     * summary ネットワークの接続・切断の通知先
     */
    interface NetworkAvailabilityCallback {
        fun onNetworkLost()
        fun onNetworkAvailable()
    }

    private val wifiManager: WifiManager
        get() = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private val connectivityManager: ConnectivityManager
        get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * summary 接続中のWi-Fiがカメラのアクセスポイントか
     */
    @Suppress("DEPRECATION")
    fun isXactiCamAP(): Boolean {
        val ssid = wifiManager.connectionInfo?.ssid?.trim('"') ?: return false
        return ssid.startsWith(CAMERA_SSID_PREFIX)
    }

    /**
     * summary 直近のスキャン結果にSSIDがあるか
     */
    fun isAvailableSsid(ssid: String): Boolean =
        wifiManager.scanResults.any { @Suppress("DEPRECATION") it.SSID == ssid }

    /**
     * summary SSIDのネットワークへ接続を要求
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun wlanConnect(ssid: String, password: String, callback: NetworkAvailabilityCallback) {
        networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        val specifier = WifiNetworkSpecifier.Builder()
            .setSsid(ssid)
            .setWpa2Passphrase(password)
            .build()
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .setNetworkSpecifier(specifier)
            .build()
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                connectivityManager.bindProcessToNetwork(network)
                callback.onNetworkAvailable()
            }

            override fun onLost(network: Network) {
                connectivityManager.bindProcessToNetwork(null)
                callback.onNetworkLost()
            }

            override fun onUnavailable() {
                callback.onNetworkLost()
            }
        }
        networkCallback = cb
        connectivityManager.requestNetwork(request, cb)
    }

    /**
     * summary 接続要求を取り下げ、プロセスのネットワーク指定を解除
     */
    fun wlanDisconnect() {
        val cb = networkCallback ?: return
        networkCallback = null
        connectivityManager.unregisterNetworkCallback(cb)
        connectivityManager.bindProcessToNetwork(null)
    }

    companion object {
        private const val CAMERA_SSID_PREFIX = "CX-"

        @Volatile
        private var instance: WLANManager? = null

        fun getInstance(): WLANManager =
            instance ?: synchronized(this) {
                instance ?: WLANManager(XacApplication.context).also { instance = it }
            }
    }
}
