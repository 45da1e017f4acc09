/*
 * Answers whether the phone has a usable network: isNetworkActive looks at the active network of
 * the application context, isInternetConnection at the one of the given context.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.dordeza.UVCCameraXacti.application.XacApplication

object NetworkUtils {

    /**
     * summary アクティブなネットワークがインターネットに出られるか
     */
    fun isNetworkActive(): Boolean = isInternetConnection(XacApplication.context)

    /**
     * summary インターネット接続の有無
     */
    fun isInternetConnection(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
