/*
 * Socket helpers for the RTSP connection. The caller creates the socket (for example from the
 * Wi-Fi network's socket factory, so the connection goes over that network) and this connects it.
 */
package com.dalralix.utils

import android.util.Log
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

object NetUtils {
    private const val TAG = "NetUtils"

    /**
     * Connects the given unconnected socket, or a new plain socket when null, to host:port within
     * timeoutMs, and returns it. Reads on it also time out after timeoutMs.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun setSocketAndConnect(host: String, port: Int, timeoutMs: Int, socket: Socket?): Socket {
        val s = socket ?: Socket()
        s.connect(InetSocketAddress(host, port), timeoutMs)
        s.soTimeout = timeoutMs
        return s
    }

    /**
     * Closes the socket; a failure to close is only logged.
     */
    @JvmStatic
    fun closeSocket(socket: Socket) {
        try {
            socket.close()
        } catch (e: IOException) {
            Log.w(TAG, "closeSocket: ${e.message}")
        }
    }
}
