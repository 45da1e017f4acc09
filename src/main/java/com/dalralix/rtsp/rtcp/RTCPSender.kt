/*
 * Sends RTCP receiver reports over UDP to remoteHost, building each one from the shared
 * RTCPStatsManager counters. start launches a loop on an IO-dispatcher scope that sends a report
 * and then waits reportingPeriod milliseconds. stop cancels that loop, closes the socket and drops
 * the RTSP session data. onReceiveRtcpReport sends one extra report on the same scope. Between
 * reports the sender keeps the previous highest sequence number and cumulative loss, so each
 * report covers only the packets that arrived since the last one.
 */
package com.dalralix.rtsp.rtcp

import android.util.Log
import com.dalralix.rtsp.RtspClient
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RTCPSender(
    private val remoteHost: String, // RTCP sending destination address
    private val localRTCPPort: Int, // Receiving port
    private val reportingPeriod: Long, // Report sending period (milliseconds)
    private val rtcpSocket: DatagramSocket, // RTCP socket
    @Volatile private var socketStuff: SocketStuff?
) {
    companion object {
        private const val TAG = "RTCPSender"
        private const val RTSP_KEEP_ALIVE_INTERVAL = 10000 // RTSP keep-alive interval (milliseconds)

        @JvmStatic
        fun parseServerRTCPPort(headers: String): Int {
            val regex = Regex("server_port=\\d+-\\d+")
            val matchResult = regex.find(headers)
            val portValues = matchResult?.value?.split("=")?.get(1)?.split("-")
            // For a header holding server_port=6970-6971, the second number, 6971, is returned;
            // when there is no match or the value is not numeric, the result falls back to 6971.
            val serverRTCPPort = portValues?.get(1)?.toIntOrNull() ?: 6971
            return serverRTCPPort
        }
    }

    // RTSP session information (userAgent and authToken may be null)
    data class SocketStuff(
        val inputStream: InputStream,
        val outputStream: OutputStream,
        val request: String,
        @Volatile var cSeq: Int,
        val userAgent: String?,
        val authToken: String?,
    )

    private var remoteIp: InetAddress? = null // InetAddress of remoteHost
    private var lastRtspReq = 0L // Last time RTSP request was sent (milliseconds)
    private var lastHighSeqNb = 0 // Last received sequence number
    private var lastCumLost = 0 // Last cumulative lost packet count
    private var job: Job? = null // Coroutine Job to manage RTCP report sending
    private val coroutineScope: CoroutineScope

    init {
        // Resolving the host here means an unknown host fails in the constructor rather than in
        // start.
        remoteIp = InetAddress.getByName(remoteHost)
        coroutineScope = CoroutineScope(Dispatchers.IO)
    }

    // Start RTCP report sending loop (coroutine)
    fun start() {
        // The catch covers host resolution, because UnknownHostException is an IOException; send
        // errors are handled inside sendReport.
        try {
            remoteIp = InetAddress.getByName(remoteHost)
            job = coroutineScope.launch {
                // Both isActive and delay observe cancellation, so stop ends the loop at either
                // point.
                while (isActive) {
                    sendReport()
                    delay(reportingPeriod) // Wait for specified interval (milliseconds)
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "RTCP sender start error", e)
        }
    }

    // Close RTCP sender and stop coroutine
    fun stop() {
        job?.cancel()
        // The socket passed in is closed here, and any failure to close it is ignored.
        runCatching { rtcpSocket.close() }
        socketStuff = null
    }

    // Send feedback when an RTCP report is received
    fun onReceiveRtcpReport() = startSendingFeedback()

    // Send RTCP packet
    @Synchronized
    private fun sendReport() {
        val rtpStatsManager = RTCPStatsManager.getInstance()

        // Calculate packet loss rate (fractionLost)
        val expectedPackets = rtpStatsManager.highestSeqNum - lastHighSeqNb
        // The packet carries this loss since the previous report, not the running total; a total
        // that falls yields 0.
        val lostPackets = (rtpStatsManager.cumulativeLost - lastCumLost).coerceAtLeast(0)
        val fractionLost =
            if (expectedPackets > 0) {
                val rate = lostPackets.toFloat() / expectedPackets
                rate.coerceIn(0f, 1f) // Force into 0.0 - 1.0 range
            } else 0f

        // Update last received sequence number and lost packet count
        lastHighSeqNb = rtpStatsManager.highestSeqNum
        lastCumLost = rtpStatsManager.cumulativeLost

        // DLSR is recomputed just before packing, so it reflects the moment of sending.
        rtpStatsManager.updateDelaySinceLastSR()

        // Generate RTCP packet
        val fractionLostByte = ((fractionLost * 256).toInt().coerceIn(0, 255)).toByte()
        val packet = RTCPPacket(
            rtpStatsManager.ssrc,
            fractionLostByte,
            lostPackets,
            rtpStatsManager.highestSeqNum,
            rtpStatsManager.interArrivalJitter,
            rtpStatsManager.highSR,
            rtpStatsManager.delaySinceLastSR
        )
        val packetBits = ByteArray(packet.getLength())
        packet.getPacket(packetBits)

        // Create DatagramPacket
        var buffer: DatagramPacket? = null
        // The destination port is localRTCPPort; if no address was resolved, nothing is sent and
        // only an error is logged.
        remoteIp?.let {
            buffer = DatagramPacket(packetBits, packetBits.size, it, localRTCPPort)
            Log.d(TAG, "DatagramPacket Address: ${buffer!!.address.hostAddress}, Port: ${buffer!!.port}, Length: ${buffer!!.length}")
        } ?: Log.e(TAG, "Remote IP is null, unable to send DatagramPacket")

        // Send packet
        try {
            if (buffer != null) {
                rtcpSocket.send(buffer)
                Log.d(TAG, "RTSP Reporter send : fractionLost=" + fractionLostByte.toUByte() + ", " +
                        "cumulativeLost=" + lostPackets + ", " +
                        "highestSeqNum=" + rtpStatsManager.highestSeqNum + ", " +
                        "interArrivalJitter=" + rtpStatsManager.interArrivalJitter + ", " +
                        "lastSR=" + rtpStatsManager.highSR + ", " +
                        "delaySinceLastSR=" + rtpStatsManager.delaySinceLastSR)
            }
        } catch (e: IOException) {
            Log.e(TAG, "Sending error", e)
        }
    }

    // Execute RTSP OPTIONS command (keep-alive)
    private fun sendRtspKeepAlive() {
        // lastRtspReq starts at 0, so the first call always sends; it is updated only on success,
        // so a failed request is retried on the next call.
        if (System.currentTimeMillis() - lastRtspReq > RTSP_KEEP_ALIVE_INTERVAL) {
            socketStuff?.let {
                try {
                    // The pre-increment advances the shared cSeq in place, so later requests on
                    // the session continue the numbering.
                    RtspClient.sendOptionsCommand(
                        it.outputStream,
                        it.request,
                        ++it.cSeq,
                        it.userAgent,
                        it.authToken,
                    )
                    lastRtspReq = System.currentTimeMillis()
                } catch (e: IOException) {
                    Log.e(TAG, "RTSP keep-alive request error", e)
                }
            }
        }
    }

    // Send feedback
    private fun startSendingFeedback() {
        // This one-off report runs apart from the periodic loop, and it also moves the baseline
        // that the next periodic report measures loss against.
        coroutineScope.launch {
            sendReport()
        }
    }
}
