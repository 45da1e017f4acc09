/*
 * Keeps one process-wide set of RTP reception statistics that the receive path writes and
 * RTCPSender reads when building reports. Most update methods simply overwrite a field; only the
 * delay since the last sender report and the inter-arrival jitter are computed here.
 * updateLastSRTime must run when a sender report arrives, or the delay stays 0.
 */
package com.dalralix.rtsp.rtcp

import android.util.Log
import kotlin.math.abs

class RTCPStatsManager private constructor() {
    companion object {
        @Volatile
        private var instance: RTCPStatsManager? = null
        private const val TAG = "RTPStatsManager"
        private const val DEBUG = false

        @JvmStatic
        fun getInstance(): RTCPStatsManager {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside the lock stops two threads from each creating one.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = RTCPStatsManager()
                    }
                }
            }
            return instance!!
        }
    }

    var ssrc: Int = 0
        private set
    var fractionLost: Int = 0
        private set
    var cumulativeLost: Int = 0
        private set
    var highestSeqNum: Int = 0
        private set
    var interArrivalJitter: Int = 0
        private set
    private var lastTimestamp: Long = 0L
    private var lastReceivedTime: Long = 0L
    private var lastSrTimestamp: Long = 0L // Time of last SR receipt (System.nanoTime)
    var delaySinceLastSR: Long = 0L // DLSR in units of 1/65536 seconds
        private set
    private var lowSR: Long = 0L
    var highSR: Long = 0L
        private set
    var lastSR: Int = 0
        private set

    // Update RTP statistics info
    fun updateRtpStats(ssrc: Long, sequenceNumber: Int) {
        if (DEBUG) Log.d(TAG, "updateRtpStats: ssrc:$ssrc, sequenceNumber:$sequenceNumber")
        // The Long SSRC keeps only its low 32 bits, and highestSeqNum takes the latest value
        // passed rather than a maximum.
        this.ssrc = ssrc.toInt()
        this.highestSeqNum = sequenceNumber
    }

    // Update fraction lost packets (current process)
    fun updateFractionLost(newFractionLost: Int) {
        if (DEBUG) Log.d(TAG, "updateFractionLost: $newFractionLost")
        fractionLost = newFractionLost
    }

    // Update cumulative lost packets (total lost from start of session)
    fun updateCumulativeLost(newCumulativeLost: Int) {
        if (DEBUG) Log.d(TAG, "updateCumulativeLost: $newCumulativeLost")
        cumulativeLost = newCumulativeLost
    }

    // Update last sender report
    fun updateLastSR(newLastSR: Int) {
        if (DEBUG) Log.d(TAG, "updateLastSR: $newLastSR")
        lastSR = newLastSR
    }

    fun updateHighSR(newHighSR: Long) {
        highSR = newHighSR
    }

    fun updateLowSR(newLowSR: Long) {
        lowSR = newLowSR
    }

    // Save last sender report timing (using System.nanoTime)
    fun updateLastSRTime() {
        lastSrTimestamp = System.nanoTime()
    }

    // Calculate delaySinceLastSR (DLSR is calculated in units of 1/65536 seconds)
    fun updateDelaySinceLastSR() {
        val currentTime = System.nanoTime()

        // A zero timestamp means no sender report has been seen yet, so DLSR is 0.
        if (lastSrTimestamp == 0L) {
            // Initial value when LSR is not received
            delaySinceLastSR = 0L
            return
        }

        val timeSinceLastSR = (currentTime - lastSrTimestamp) / 1_000_000_000.0 // Convert to seconds
        // Example: 0.5 s since the report gives 0.5 * 65536 = 32768.
        delaySinceLastSR = (timeSinceLastSR * 65536).toLong()

        if (DEBUG) Log.d(TAG, "updateDelaySinceLastSR: $delaySinceLastSR")
    }

    // Update inter-arrival jitter information
    // Formula: D(i,j) = (Rj - Ri) - (Sj - Si) = (Rj - Sj) - (Ri - Si)
    // (*Ri: Reception time, Si: RTP timestamp, j: current packet, i: previous packet. *Units are not unified)
    // Running estimate: J += (|D(i,j)| - J) / 16
    fun updateInterArrivalJitter(currentTimestamp: Long, currentReceivedTime: Long) {
        // A zero lastTimestamp marks the first packet, which only records a baseline.
        if (lastTimestamp != 0L) {
            val timestampDifference = currentTimestamp - lastTimestamp
            val receivedTimeDifference = currentReceivedTime - lastReceivedTime
            val difference = abs(timestampDifference - receivedTimeDifference)
            // Example: RTP timestamps 3000 apart and arrivals 3160 apart give D = 160, so J grows
            // from 0 to 10. The Long division truncates, so a D that differs from J by less than
            // 16 leaves J unchanged.
            interArrivalJitter += ((difference - interArrivalJitter) / 16).toInt()

            if (DEBUG) Log.d(TAG, "updateInterArrivalJitter: $interArrivalJitter")
        }

        // Update last timestamp and received time
        lastTimestamp = currentTimestamp
        lastReceivedTime = currentReceivedTime
    }
}
