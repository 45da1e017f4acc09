/*
 * Watches connectivity and signal strength and reports both to one NetworkStateChangeListener.
 * startNetworkStateListener stores the listener and registers a ConnectivityManager callback,
 * the RSSI receiver and the signal-strength listener;
 * every callback re-reads the default network through checkActiveNetworkChange, which compares its
 * transport with the last one seen and remembers it, then forwards connection state, change flag,
 * transport and cached strengths. A Wi-Fi RSSI broadcast receiver refreshes mWifiStrength and
 * calls onNetworkStrengthChanged. Because the receiver uses the lateinit listener,
 * startNetworkStateListener registers it only after storing the listener.
 */
package com.dordeza.UVCCameraXacti.ui.networkStrength

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.CellSignalStrength
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager

import androidx.core.app.ActivityCompat

import com.dordeza.UVCCameraXacti.utils.LogUtil

/*
* Network State Monitoring
* */
class NetworkMonitor(private val context: Context) {
    private val TAG = "XactiNetworkMonitor"

    /**
     * Shared by checkActiveNetworkChange, the network callback and its onLost;
     * getWifiSignalStrength and isWifiConnected look up their own manager from the context passed
     * to them.
     */
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Read by getCellularSignalStrength for the data-enabled check and the current SignalStrength.
     */
    private val telephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * Written only by the network callbacks: true on onAvailable, false on onUnavailable, and on
     * onLost or onCapabilitiesChanged set to whether any default network exists.
     */
    var isConnected = false
        private set

    /**
     * Set by startNetworkStateListener before it registers the RSSI receiver, which reads it;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mNetworkListener: NetworkStateChangeListener
    private var mNetworkCallback: NetworkCallback? = null
    private var mPhoneStateListener: PhoneStateListener? = null
    /**
     * onNetworkStateChange is sent from every network callback; onNetworkStrengthChanged only from
     * the RSSI receiver and the signal-strength listener.
     */
    interface NetworkStateChangeListener {
        fun onNetworkStateChange(
            isConnected: Boolean,
            isChangedNetwork: Boolean,
            transportType: Int,
            cellStrength: CellularStrengthStatus,
            wifiStrength: WifiStrengthStatus
        )

        fun onNetworkStrengthChanged(
            cellStrength: CellularStrengthStatus,
            wifiStrength: WifiStrengthStatus
        )
    }

    // Signal strength
    var mWifiStrength = WifiStrengthStatus.Failed
    /**
     * Both strengths start as Failed and are passed unchanged into every onNetworkStateChange, so
     * a listener sees Failed until a reading replaces it.
     */
    var mCellularStrength = CellularStrengthStatus.Failed

    /**
     * Inner so that it can call getCellularSignalStrength on the enclosing monitor whenever
     * telephony reports new signal strengths, keep the reading and pass it on.
     */
    inner class MyPhoneStateListener : PhoneStateListener() {
        override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
            super.onSignalStrengthsChanged(signalStrength)

            mCellularStrength = getCellularSignalStrength()
            mNetworkListener.onNetworkStrengthChanged(
                cellStrength = mCellularStrength,
                wifiStrength = mWifiStrength
            )
        }
    }

    /**
     * Holds NetworkCapabilities.TRANSPORT_WIFI, TRANSPORT_CELLULAR or -1 from the last
     * checkActiveNetworkChange; it is the baseline for the next change check.
     */
    private var currentActiveNetworkTransportType = -1  //wifi, cellular or -1
    /**
     * Gates every LogUtil call in this class; while false nothing is logged.
     */
    private var DEBUG = false
    private var isCellular = false
    private var isWifi = false

    // Returns (isAvailable, isChangedNetwork, transportType) of the active network
    private fun checkActiveNetworkChange(): Triple<Boolean, Boolean, Int> {
        val activeNetwork = connectivityManager.activeNetwork
        var isAvailable = false
        var newNetworkTransportType = -1
        var isChangedNetwork = false
        // A default network with null capabilities or another transport still counts as available
        // but keeps type -1.
        if (activeNetwork != null) {
            isAvailable = true
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            if (capabilities != null) {
                // Wi-Fi is tested first, so a network reporting both transports is treated as
                // Wi-Fi.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    newNetworkTransportType = NetworkCapabilities.TRANSPORT_WIFI
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    newNetworkTransportType = NetworkCapabilities.TRANSPORT_CELLULAR
                }
            }
        }
        // Change is measured against the stored type, which is then updated; e.g. stored Wi-Fi (1)
        // and now cellular (0) gives changed=true, and an immediate second call gives false. With
        // no network and a stored -1, nothing counts as changed.
        if (newNetworkTransportType != currentActiveNetworkTransportType) {
            isChangedNetwork = true
            currentActiveNetworkTransportType = newNetworkTransportType
        }
        // After the update the stored field equals the new type, so the third value is always the
        // current transport.
        return Triple(isAvailable, isChangedNetwork, currentActiveNetworkTransportType)
    }

    /**
     * Each call registers another callback and replaces mNetworkListener, but each callback keeps
     * notifying the listener captured at its own registration.
     */
    fun startNetworkStateListener(listener: NetworkStateChangeListener) {
        val networkRequest = NetworkRequest.Builder()

        mNetworkListener = listener

        // The not-congested capability is added only on API 28 and above, where it exists; older
        // devices match on internet and validated alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            networkRequest.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } else {
            networkRequest.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }

        // Callbacks fire for any network matching the request, yet each handler inspects the
        // default network, which need not be the network passed in.
        connectivityManager.registerNetworkCallback(
            networkRequest.build(),
            object : NetworkCallback() {
                // Marks connected unconditionally, even if checkActiveNetworkChange found no
                // default network.
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                        val isChangedActiveNetwork = checkActiveNetworkChange()
                        if (DEBUG) LogUtil.i(
                            TAG,
                            "onAvailable: isAvailable(${isChangedActiveNetwork.first}) isChanged(${isChangedActiveNetwork.second}) type(${isChangedActiveNetwork.third})"
                        )
                        isConnected = true
                        listener.onNetworkStateChange(
                            isConnected = isConnected,
                            isChangedNetwork = isChangedActiveNetwork.second,
                            transportType = isChangedActiveNetwork.third,
                            cellStrength = mCellularStrength,
                            wifiStrength = mWifiStrength
                        )
                }

                // The lost network's capabilities only feed the debug log. If another default
                // network remains, e.g. cellular after Wi-Fi drops, the listener gets
                // connected=true, changed=true and the cellular type.
                override fun onLost(network: Network) {
                    super.onLost(network)
                    val lostCapabilities = connectivityManager.getNetworkCapabilities(network)
                    if (DEBUG) LogUtil.v(TAG, "onLost: ${lostCapabilities}")
                        val isChangedActiveNetwork = checkActiveNetworkChange()
                        if (DEBUG) LogUtil.i(
                            TAG,
                            "onLost: isAvailable(${isChangedActiveNetwork.first}) isChanged(${isChangedActiveNetwork.second}) type(${isChangedActiveNetwork.third})"
                        )
                        isConnected = isChangedActiveNetwork.first
                        listener.onNetworkStateChange(
                            isConnected = isConnected,
                            isChangedNetwork = isChangedActiveNetwork.second,
                            transportType = isChangedActiveNetwork.third,
                            cellStrength = mCellularStrength,
                            wifiStrength = mWifiStrength
                        )
                }

                // Reports transport -1 and NoSignal strengths whatever checkActiveNetworkChange
                // returned, using only its change flag; the stored transport is still updated by
                // that call.
                override fun onUnavailable() {
                    isConnected = false
                    val isChangedNetwork = checkActiveNetworkChange()
                    if (DEBUG) LogUtil.i(TAG, "onUnavailable")
                    listener.onNetworkStateChange(
                        isConnected = isConnected,
                        isChangedNetwork = isChangedNetwork.second,
                        transportType = -1,
                        cellStrength = CellularStrengthStatus.NoSignal,
                        wifiStrength = WifiStrengthStatus.NoSignal
                    )
                }

                // This can fire repeatedly for the same network, e.g. on validation or bandwidth
                // changes; isChangedNetwork stays false while the transport is unchanged, so
                // listeners can filter repeats.
                override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities)

                        val isChangedActiveNetwork = checkActiveNetworkChange()
                        if (DEBUG) LogUtil.i(
                            TAG,
                            "onLost: isAvailable(${isChangedActiveNetwork.first}) isChanged(${isChangedActiveNetwork.second}) type(${isChangedActiveNetwork.third})"
                        )
                        isConnected = isChangedActiveNetwork.first
                        listener.onNetworkStateChange(
                            isConnected = isConnected,
                            isChangedNetwork = isChangedActiveNetwork.second,
                            transportType = isChangedActiveNetwork.third,
                            cellStrength = mCellularStrength,
                            wifiStrength = mWifiStrength
                        )
                }
            }.also { mNetworkCallback = it })
        context.registerReceiver(wifiScanReceiver, IntentFilter(WifiManager.RSSI_CHANGED_ACTION))
        telephonyManager.listen(MyPhoneStateListener().also { mPhoneStateListener = it }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }

    /**
     * Removes what startNetworkStateListener registered: the network callback, the RSSI receiver
     * and the signal-strength listener. The owner calls it when it is destroyed.
     */
    fun stopNetworkStateListener() {
        val callback = mNetworkCallback ?: return
        mNetworkCallback = null
        connectivityManager.unregisterNetworkCallback(callback)
        context.unregisterReceiver(wifiScanReceiver)
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE)
    }

    // RSSI_CHANGED 이벤트를 수신하는 Broadcast Receiver
    private val wifiScanReceiver = object : BroadcastReceiver() {
        // Updates the cached Wi-Fi strength before notifying, so later onNetworkStateChange calls
        // carry the new value too.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // RSSI가 변경되었다는 인텐트인지 확인
            if (action == WifiManager.RSSI_CHANGED_ACTION) {
                // 변경된 RSSI 값을 가져와서 업데이트
                mWifiStrength = getWifiSignalStrength(context)
                // Sends the cached cellular strength as is; only the Wi-Fi value is refreshed
                // here.
                mNetworkListener.onNetworkStrengthChanged(
                    cellStrength = mCellularStrength,
                    wifiStrength = mWifiStrength
                )

            }
        }
    }

    /**
     * Returns NoSignal whenever no Wi-Fi info is found, and never Failed. API 29 and above read
     * the WifiInfo from the default network's transportInfo; older versions use the deprecated
     * Wi-Fi NetworkInfo and WifiManager.connectionInfo.
     */
    private fun getWifiSignalStrength(context: Context): WifiStrengthStatus {
        var signalStrengthStats = WifiStrengthStatus.NoSignal
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiInfo: WifiInfo? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            // Wi-Fi Aware counts as Wi-Fi here, but only a transportInfo that is a WifiInfo yields
            // a reading.
            if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI_AWARE
                ))) {
                val transportInfo = capabilities.transportInfo
                if (transportInfo is WifiInfo) {
                    transportInfo
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            @Suppress("DEPRECATION")
            val networkInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI
            )
            if (networkInfo?.isConnected == true) {
                wifiManager.connectionInfo
            } else {
                null
            }
        }

        // The inequality check makes no difference: the RSSI-derived level always replaces
        // NoSignal.
        wifiInfo?.let {
            val rssi = wifiInfo.rssi
            val levelNew = rssi.toWifiStrengthStatusFromRssi()
            if (signalStrengthStats != levelNew) {
                signalStrengthStats = levelNew
            }
        }

        if (DEBUG) LogUtil.d(
            TAG,
            "getWifiSignalStrength isCellular:${isCellular}, isWifi:${isWifi}, Cellular Strength: $mCellularStrength, Wifi Signal Strength: $signalStrengthStats "
        )

        return signalStrengthStats
    }


    /**
     * Returns NoSignal without READ_PHONE_STATE, with mobile data disabled, below API 28, on a
     * null SignalStrength, or on API 28 itself, since per-cell strengths are read only on API 29
     * and above.
     */
    private fun getCellularSignalStrength(): CellularStrengthStatus {
        var signalStrengthStats = CellularStrengthStatus.NoSignal
        if (ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Cellular 권한 없음
            return signalStrengthStats
        }

        // Cellular가 활성화되어 있는지 먼저 확인
        if (!telephonyManager.isDataEnabled) {
            // Cellular 데이터 자체가 비활성화 상태
            return signalStrengthStats
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            telephonyManager.signalStrength.let { signalStrength ->
                if (signalStrength == null) {
                    signalStrengthStats = CellularStrengthStatus.NoSignal
                    if (DEBUG) LogUtil.d(TAG, "Signal Info is null")
                    return signalStrengthStats
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Each entry overwrites the result when it differs, so the last entry
                        // wins; e.g. levels [3, 1] give VeryWeak, and an empty list leaves
                        // NoSignal.
                        for (cellInfo: CellSignalStrength in signalStrength.cellSignalStrengths) {
                            var levelNew = cellInfo.level.toCellularStrengthStatus()
                            if (signalStrengthStats != levelNew) {
                                if (DEBUG) LogUtil.d(
                                    TAG,
                                    "getCellularSignalStrength  Cellular Strength: $levelNew, Wifi Signal Strength: $mWifiStrength "
                                )
                                signalStrengthStats = levelNew
                            }
                        }
                    } else {
                        // Only API 28 reaches this branch.
                        signalStrengthStats = CellularStrengthStatus.NoSignal
                    }
                }

            }
        }
        return signalStrengthStats
    }

    /**
     * Looks only at the default network, so Wi-Fi that is connected but not the default reports
     * false; Wi-Fi Aware also counts as true.
     */
    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) -> true
            else -> false
        }
    }
}
