/*
 * Receives the state of a streaming connection: start, success, failure with a reason, the bitrate
 * measured each second, disconnection, and the result of authentication.
 */
package com.dordeza.UVCCameraXacti.common

interface ConnectChecker {
    fun onConnectionStarted(url: String)
    fun onConnectionSuccess()
    fun onConnectionFailed(reason: String)
    fun onNewBitrate(bitrate: Long)
    fun onDisconnect()
    fun onAuthError()
    fun onAuthSuccess()
}
