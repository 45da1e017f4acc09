/*
 * Reports network connectivity changes to a caller-supplied listener. startNetworkStateListener
 * registers a ConnectivityManager callback for validated internet networks. Its callbacks update
 * isConnected and currecnt, then forward a connected flag and a transport code from
 * getTransportType. isNetworkConnected gives a one-off check of the active network instead.
 */
package com.dordeza.UVCCameraXacti.application

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

import com.dordeza.UVCCameraXacti.utils.LogUtil

class NetworkMonitor(private val context: Context) {
    private val TAG = "XactiNetworkMonitor"
    private var DEBUG: Boolean = false

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Set to true after onAvailable and to false after onLost or onUnavailable; only these
     * callbacks change it.
     */
    var isConnected = false
        private set
    /**
     * Last transport code seen in onAvailable; onLost and onUnavailable leave it unchanged.
     */
    var currecnt = 0
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * A null active network or null capabilities yield false; otherwise any of cellular, Wi-Fi or
     * VPN counts as connected, whether or not the network is validated.
     */
    private fun isNetworkConnected(): Boolean {
        val network = connectivityManager.activeNetwork

        val capabilities = connectivityManager.getNetworkCapabilities(network)

        return capabilities?.let {
            it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    it.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        } //!: consider also VPN.
            ?: false
    }

    interface NetworkStateChangeListener {
        fun onNetworkStateChange(isConnected: Boolean, transportType: Int)
    }

    fun startNetworkStateListener(listener: NetworkStateChangeListener) {

        var networkRequest: NetworkRequest
        // NET_CAPABILITY_NOT_CONGESTED exists from API 28, so only Android P and later also
        // require an uncongested network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            networkRequest= NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .build()
        else networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .build()


        // Each call registers a separate callback, so a listener is notified once per matching
        // network event for every call made.
        connectivityManager.registerNetworkCallback(networkRequest, object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: android.net.Network) {
                // Falls back to -1 when the system returns no capabilities for the network.
                val transportType = connectivityManager.getNetworkCapabilities(network)?.let {
                    val type = getTransportType(it)
                    currecnt = type
                    type
                } ?: -1

                isConnected = true
                if (DEBUG) LogUtil.i(TAG, "onAvailable: transportType = $transportType")
                listener.onNetworkStateChange(isConnected, transportType)
            }

            override fun onLost(network: android.net.Network) {
                val transportType = connectivityManager.getNetworkCapabilities(network)?.let {
                    getTransportType(it)
                } ?: -1
                isConnected = false
                if (DEBUG) LogUtil.i(TAG, "onLost: transportType = $transportType")
                listener.onNetworkStateChange(isConnected, transportType)
            }

            override fun onUnavailable() {
                isConnected = false
                if (DEBUG) LogUtil.i(TAG, "onAvailable: transportType = Unknown")
                listener.onNetworkStateChange(isConnected, -1)
            }
        }.also { networkCallback = it })
    }

    /**
     * Unregisters the callback of the last startNetworkStateListener; its owner calls it when it is
     * destroyed.
     */
    fun stopNetworkStateListener() {
        networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        networkCallback = null
    }

    /**
     * The order of checks decides ties: a network with both Wi-Fi and VPN transports returns 1,
     * not 3; cellular gives 0, and anything else gives -1.
     */
    private fun getTransportType(networkCapabilities: NetworkCapabilities): Int {
        return when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 1
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 0
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> 3
            else -> -1
        }
    }
}
