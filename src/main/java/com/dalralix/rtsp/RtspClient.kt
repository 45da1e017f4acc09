/*
 * An RTSP client (RFC 2326) that receives a camera's stream over RTP (RFC 3550). execute() runs the
 * whole session on the calling thread: OPTIONS, DESCRIBE (the SDP names the tracks and their codec
 * parameters), SETUP for each requested track, PLAY, then it receives RTP until the stopped flag is
 * set or the thread is interrupted, and ends with TEARDOWN. Video payloads are taken apart into NAL
 * units (RFC 6184 for H.264, RFC 7798 for H.265) and handed on with a 4-byte start code; audio
 * payloads are handed on as samples (RFC 3640 AAC-hbr access units, or G.711 mu-law expanded to
 * 16-bit little-endian PCM).
 * Over UDP each track has its own RTP/RTCP socket pair and receiver reports for the video track go
 * back through RTCPSender; over TCP the packets come interleaved on the RTSP connection.
 */
package com.dalralix.rtsp

import android.util.Base64
import android.util.Log
import com.dalralix.rtsp.parser.RTPSequenceNumberExtender
import com.dalralix.rtsp.rtcp.RTCPSender
import com.dalralix.rtsp.rtcp.RTCPStatsManager
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean

class RtspClient private constructor(builder: Builder) {

    companion object {
        private const val TAG = "RtspClient"

        const val VIDEO_CODEC_H264 = 0
        const val VIDEO_CODEC_H265 = 1
        const val AUDIO_CODEC_AAC = 0
        const val AUDIO_CODEC_G711_ULAW = 1
        private const val CODEC_UNKNOWN = -1

        private val NAL_PREFIX = byteArrayOf(0, 0, 0, 1)
        private const val RTCP_REPORT_PERIOD_MS = 5000L
        private const val STOP_CHECK_PERIOD_MS = 200L

        /**
         * Sends an OPTIONS request; the caller reads the reply, if it wants it.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun sendOptionsCommand(
            outputStream: OutputStream,
            request: String,
            cSeq: Int,
            userAgent: String?,
            authToken: String?
        ) {
            sendRequest(outputStream, "OPTIONS", request, cSeq, userAgent, authToken, emptyList(), false)
        }

        private fun sendRequest(
            outputStream: OutputStream,
            method: String,
            request: String,
            cSeq: Int,
            userAgent: String?,
            authToken: String?,
            headers: List<String>,
            debug: Boolean
        ) {
            val sb = StringBuilder("$method $request RTSP/1.0\r\nCSeq: $cSeq\r\n")
            userAgent?.let { sb.append("User-Agent: $it\r\n") }
            authToken?.let { sb.append("Authorization: $it\r\n") }
            headers.forEach { sb.append(it).append("\r\n") }
            sb.append("\r\n")
            if (debug) Log.d(TAG, sb.toString())
            outputStream.write(sb.toString().toByteArray())
            outputStream.flush()
        }
    }

    interface RtspClientListener {
        fun onRtspConnecting()
        fun onRtspConnected(sdpInfo: SdpInfo)
        fun onRtspVideoNalUnitReceived(data: ByteArray, offset: Int, length: Int, timestamp: Long)
        fun onRtspAudioSampleReceived(data: ByteArray, offset: Int, length: Int, timestamp: Long)
        fun onRtspDisconnected()
        fun onRtspFailedUnauthorized()
        fun onRtspFailed(message: String?)
    }

    /**
     * What the DESCRIBE reply offers, for the tracks this client can receive.
     */
    class SdpInfo {
        var videoTrack: VideoTrack? = null
        var audioTrack: AudioTrack? = null
    }

    abstract class Track {
        /** The track's URL for SETUP (the SDP's a=control, joined to the base URL). */
        var request = ""
        var payloadType = -1
        /** RTP timestamp units per second. */
        var clockRate = 90000
    }

    class VideoTrack : Track() {
        var videoCodec = CODEC_UNKNOWN
        /** Parameter sets from the SDP, each with a start code (for H.265 the VPS comes first in sps). */
        var sps: ByteArray? = null
        var pps: ByteArray? = null
    }

    class AudioTrack : Track() {
        var audioCodec = CODEC_UNKNOWN
        var sampleRateHz = 0
        var channels = 1
        /** AAC AudioSpecificConfig from the SDP's config parameter. */
        var config: ByteArray? = null
    }

    class Builder(
        internal val rtspSocket: Socket,
        internal val uriRtsp: String,
        internal val exitFlag: AtomicBoolean,
        internal val listener: RtspClientListener
    ) {
        internal var requestVideo = true
        internal var requestAudio = true
        internal var requestUdpTransport = true
        internal var debug = false
        internal var userAgent: String? = null
        internal var username: String? = null
        internal var password: String? = null

        fun requestVideo(requestVideo: Boolean): Builder {
            this.requestVideo = requestVideo
            return this
        }

        fun requestAudio(requestAudio: Boolean): Builder {
            this.requestAudio = requestAudio
            return this
        }

        fun requestUdpTransport(requestUdpTransport: Boolean): Builder {
            this.requestUdpTransport = requestUdpTransport
            return this
        }

        fun withDebug(debug: Boolean): Builder {
            this.debug = debug
            return this
        }

        fun withUserAgent(userAgent: String?): Builder {
            this.userAgent = userAgent
            return this
        }

        fun withCredentials(username: String?, password: String?): Builder {
            this.username = username
            this.password = password
            return this
        }

        fun build(): RtspClient = RtspClient(this)
    }

    private class UnauthorizedException : IOException("401 Unauthorized")

    private class Response(val code: Int, val headerText: String, val headers: Map<String, String>, val body: String)

    private val rtspSocket = builder.rtspSocket
    private val uriRtsp = builder.uriRtsp
    private val exitFlag = builder.exitFlag
    private val listener = builder.listener
    private val requestVideo = builder.requestVideo
    private val requestAudio = builder.requestAudio
    private val requestUdpTransport = builder.requestUdpTransport
    private val debug = builder.debug
    private val userAgent = builder.userAgent
    private val username = builder.username
    private val password = builder.password

    private lateinit var input: InputStream
    private lateinit var output: OutputStream
    private var cSeq = 0
    private var session: String? = null
    /** The server's WWW-Authenticate challenge, once it asked for credentials. */
    private var authChallenge: String? = null

    /** UDP sockets of the session, closed when it ends. */
    private val sockets = ArrayList<DatagramSocket>()
    private var rtcpSender: RTCPSender? = null

    /**
     * Runs the session on the calling thread until the stopped flag is set or the thread is
     * interrupted, reporting its course to the listener.
     */
    fun execute() {
        listener.onRtspConnecting()
        try {
            input = BufferedInputStream(rtspSocket.getInputStream())
            output = rtspSocket.getOutputStream()

            request("OPTIONS", uriRtsp, emptyList())
            val describe = request("DESCRIBE", uriRtsp, listOf("Accept: application/sdp"))
            val baseUrl = describe.headers["content-base"] ?: describe.headers["content-location"] ?: uriRtsp
            val sdpInfo = parseSdp(describe.body, baseUrl)
            if (!requestVideo) sdpInfo.videoTrack = null
            if (!requestAudio) sdpInfo.audioTrack = null

            val video = sdpInfo.videoTrack?.let { setup(it, 0) }
            val audio = sdpInfo.audioTrack?.let { setup(it, 2) }

            request("PLAY", uriRtsp, sessionHeader() + "Range: npt=0.000-")
            listener.onRtspConnected(sdpInfo)

            val videoReceiver = sdpInfo.videoTrack?.let { VideoReceiver(it) }
            val audioReceiver = sdpInfo.audioTrack?.let { AudioReceiver(it) }
            if (requestUdpTransport) {
                RTPSequenceNumberExtender.reset()
                video?.let { (rtp, rtcp, serverRtcpPort) ->
                    rtcpSender = RTCPSender(
                        rtspSocket.inetAddress.hostAddress!!, serverRtcpPort, RTCP_REPORT_PERIOD_MS, rtcp,
                        RTCPSender.SocketStuff(input, output, uriRtsp, cSeq, userAgent, authorization("OPTIONS", uriRtsp))
                    ).also { it.start() }
                    receiveThread(rtcp) { data, len -> onVideoRtcp(data, len) }
                    receiveThread(rtp) { data, len -> videoReceiver!!.onRtp(data, len, true) }
                }
                audio?.let { (rtp, _, _) -> receiveThread(rtp) { data, len -> audioReceiver!!.onRtp(data, len, false) } }
                try {
                    while (!exitFlag.get()) {
                        Thread.sleep(STOP_CHECK_PERIOD_MS)
                    }
                } catch (e: InterruptedException) {
                    // stopped by interrupting the thread
                }
            } else {
                readInterleaved(videoReceiver, audioReceiver)
            }
            teardown()
            listener.onRtspDisconnected()
        } catch (e: UnauthorizedException) {
            listener.onRtspFailedUnauthorized()
        } catch (e: Exception) {
            if (exitFlag.get() || e is InterruptedException) {
                listener.onRtspDisconnected()
            } else {
                Log.e(TAG, "RTSP session failed", e)
                listener.onRtspFailed(e.message)
            }
        } finally {
            rtcpSender?.stop()
            sockets.forEach { it.close() }
        }
    }

    private fun sessionHeader(): List<String> = session?.let { listOf("Session: $it") } ?: emptyList()

    /**
     * Sends a request and reads its reply; a 401 is answered once with the credentials, if any.
     */
    private fun request(method: String, uri: String, headers: List<String>): Response {
        sendRequest(output, method, uri, ++cSeq, userAgent, authorization(method, uri), headers, debug)
        var response = readResponse()
        if (response.code == 401 && authChallenge == null && !username.isNullOrEmpty()) {
            authChallenge = response.headers["www-authenticate"]
            sendRequest(output, method, uri, ++cSeq, userAgent, authorization(method, uri), headers, debug)
            response = readResponse()
        }
        if (response.code == 401) throw UnauthorizedException()
        if (response.code != 200) throw IOException("$method failed: ${response.code}")
        return response
    }

    /**
     * The Authorization header for the server's challenge: Basic, or Digest (RFC 2617) without qop.
     */
    private fun authorization(method: String, uri: String): String? {
        val challenge = authChallenge ?: return null
        val user = username ?: ""
        val pass = password ?: ""
        if (challenge.startsWith("Basic", true)) {
            return "Basic " + Base64.encodeToString("$user:$pass".toByteArray(), Base64.NO_WRAP)
        }
        fun param(name: String) = Regex("$name=\"([^\"]*)\"").find(challenge)?.groupValues?.get(1) ?: ""
        fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
        val realm = param("realm")
        val nonce = param("nonce")
        val response = md5(md5("$user:$realm:$pass") + ":$nonce:" + md5("$method:$uri"))
        return "Digest username=\"$user\", realm=\"$realm\", nonce=\"$nonce\", uri=\"$uri\", response=\"$response\""
    }

    private fun readLine(): String {
        val line = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b < 0) throw IOException("connection closed")
            if (b == '\n'.code) break
            if (b != '\r'.code) line.write(b)
        }
        return line.toString()
    }

    /**
     * Reads header lines up to the blank line and the body that Content-Length announces.
     */
    private fun readResponse(statusLine: String = readLine()): Response {
        val code = statusLine.split(" ").getOrNull(1)?.toIntOrNull() ?: throw IOException("bad reply: $statusLine")
        val headerText = StringBuilder(statusLine).append("\r\n")
        val headers = HashMap<String, String>()
        while (true) {
            val line = readLine()
            if (line.isEmpty()) break
            headerText.append(line).append("\r\n")
            val colon = line.indexOf(':')
            if (colon > 0) headers[line.substring(0, colon).trim().lowercase()] = line.substring(colon + 1).trim()
        }
        val body = ByteArray(headers["content-length"]?.toIntOrNull() ?: 0)
        readFully(body)
        if (debug) Log.d(TAG, headerText.toString() + String(body))
        return Response(code, headerText.toString(), headers, String(body))
    }

    private fun readFully(buffer: ByteArray) {
        var read = 0
        while (read < buffer.size) {
            val n = input.read(buffer, read, buffer.size - read)
            if (n < 0) throw IOException("connection closed")
            read += n
        }
    }

    /**
     * Reads the tracks this client can receive from the SDP (RFC 4566): the first video track in
     * H.264 or H.265 and the first audio track in AAC (mpeg4-generic) or G.711 mu-law.
     */
    private fun parseSdp(sdp: String, baseUrl: String): SdpInfo {
        val info = SdpInfo()
        var track: Track? = null
        for (raw in sdp.lines()) {
            val line = raw.trim()
            when {
                line.startsWith("m=") -> {
                    val fields = line.substring(2).split(" ")
                    val payloadType = fields.getOrNull(3)?.toIntOrNull() ?: -1
                    track = when {
                        fields[0] == "video" && info.videoTrack == null -> VideoTrack().also { info.videoTrack = it }
                        fields[0] == "audio" && info.audioTrack == null -> AudioTrack().also { info.audioTrack = it }
                        else -> null
                    }
                    track?.payloadType = payloadType
                    // Static payload type 0 is G.711 mu-law, 8000 Hz, mono (RFC 3551).
                    if (track is AudioTrack && payloadType == 0) {
                        track.audioCodec = AUDIO_CODEC_G711_ULAW
                        track.sampleRateHz = 8000
                        track.clockRate = 8000
                    }
                }
                track == null -> {}
                line.startsWith("a=control:") -> {
                    val control = line.substring("a=control:".length).trim()
                    track.request = when {
                        control.startsWith("rtsp://", true) -> control
                        control == "*" -> baseUrl
                        baseUrl.endsWith("/") -> baseUrl + control
                        else -> "$baseUrl/$control"
                    }
                }
                line.startsWith("a=rtpmap:") -> {
                    // a=rtpmap:<payload type> <encoding name>/<clock rate>[/<channels>]
                    val encoding = line.substringAfter(' ').split("/")
                    val name = encoding[0].uppercase()
                    val rate = encoding.getOrNull(1)?.toIntOrNull() ?: track.clockRate
                    track.clockRate = rate
                    when (track) {
                        is VideoTrack -> track.videoCodec = when (name) {
                            "H264" -> VIDEO_CODEC_H264
                            "H265" -> VIDEO_CODEC_H265
                            else -> CODEC_UNKNOWN
                        }
                        is AudioTrack -> {
                            track.audioCodec = when (name) {
                                "MPEG4-GENERIC" -> AUDIO_CODEC_AAC
                                "PCMU" -> AUDIO_CODEC_G711_ULAW
                                else -> CODEC_UNKNOWN
                            }
                            track.sampleRateHz = rate
                            track.channels = encoding.getOrNull(2)?.toIntOrNull() ?: 1
                        }
                    }
                }
                line.startsWith("a=fmtp:") -> {
                    val params = line.substringAfter(' ').split(";").associate {
                        it.trim().substringBefore('=').lowercase() to it.trim().substringAfter('=', "")
                    }
                    if (track is VideoTrack) {
                        fun nal(b64: String?) = b64?.let { NAL_PREFIX + Base64.decode(it, Base64.DEFAULT) }
                        val sets = params["sprop-parameter-sets"]?.split(",")
                        if (sets != null) {
                            track.sps = nal(sets.getOrNull(0))
                            track.pps = nal(sets.getOrNull(1))
                        } else if (params["sprop-sps"] != null) {
                            track.sps = (nal(params["sprop-vps"]) ?: ByteArray(0)) + nal(params["sprop-sps"])!!
                            track.pps = nal(params["sprop-pps"])
                        }
                    } else if (track is AudioTrack) {
                        params["config"]?.takeIf { it.length % 2 == 0 }?.let { hex ->
                            track.config = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
                        }
                    }
                }
            }
        }
        if (info.videoTrack?.videoCodec == CODEC_UNKNOWN) info.videoTrack = null
        if (info.audioTrack?.audioCodec == CODEC_UNKNOWN) info.audioTrack = null
        return info
    }

    /**
     * Sets up one track. Over UDP it binds an RTP/RTCP port pair (even, odd) and returns the two
     * sockets with the server's RTCP port; over TCP it asks for the given interleaved channels.
     */
    private fun setup(track: Track, channel: Int): Triple<DatagramSocket, DatagramSocket, Int>? {
        var pair: Pair<DatagramSocket, DatagramSocket>? = null
        val transport = if (requestUdpTransport) {
            pair = bindPortPair()
            "Transport: RTP/AVP;unicast;client_port=${pair.first.localPort}-${pair.second.localPort}"
        } else {
            "Transport: RTP/AVP/TCP;unicast;interleaved=$channel-${channel + 1}"
        }
        val response = request("SETUP", track.request, sessionHeader() + transport)
        response.headers["session"]?.let { session = it.substringBefore(';').trim() }
        return pair?.let { Triple(it.first, it.second, RTCPSender.parseServerRTCPPort(response.headerText)) }
    }

    private fun bindPortPair(): Pair<DatagramSocket, DatagramSocket> {
        while (true) {
            val rtp = DatagramSocket(0)
            if (rtp.localPort % 2 == 0) {
                try {
                    val rtcp = DatagramSocket(rtp.localPort + 1)
                    sockets.add(rtp)
                    sockets.add(rtcp)
                    return Pair(rtp, rtcp)
                } catch (e: SocketException) {
                    // the odd port is taken: try another pair
                }
            }
            rtp.close()
        }
    }

    /**
     * Receives datagrams on a thread of its own until the socket is closed.
     */
    private fun receiveThread(socket: DatagramSocket, onPacket: (ByteArray, Int) -> Unit) {
        Thread {
            val buffer = ByteArray(65536)
            val packet = DatagramPacket(buffer, buffer.size)
            try {
                while (!exitFlag.get()) {
                    packet.setLength(buffer.size)
                    socket.receive(packet)
                    onPacket(buffer, packet.length)
                }
            } catch (e: IOException) {
                // closed at the end of the session
            }
        }.apply { name = "RTSP receive ${socket.localPort}"; isDaemon = true }.start()
    }

    /**
     * Reads '$'-framed packets (RFC 2326 10.12) from the RTSP connection: channels 0 and 2 carry
     * video and audio RTP. Any RTSP reply in between is read and dropped.
     */
    private fun readInterleaved(video: VideoReceiver?, audio: AudioReceiver?) {
        while (!exitFlag.get() && !Thread.currentThread().isInterrupted) {
            try {
                val b = input.read()
                if (b < 0) break
                if (b != '$'.code) {
                    readResponse(b.toChar() + readLine())
                    continue
                }
                val channel = input.read()
                val length = (input.read() shl 8) or input.read()
                val data = ByteArray(length)
                readFully(data)
                when (channel) {
                    0 -> video?.onRtp(data, length, false)
                    2 -> audio?.onRtp(data, length, false)
                }
            } catch (e: SocketTimeoutException) {
                // no data for a while: check the stop flag
            }
        }
    }

    private fun teardown() {
        try {
            sendRequest(output, "TEARDOWN", uriRtsp, ++cSeq, userAgent, authorization("TEARDOWN", uriRtsp), sessionHeader(), debug)
        } catch (e: IOException) {
            Log.w(TAG, "TEARDOWN: ${e.message}")
        }
    }

    /**
     * A sender report (PT 200) on the video RTCP socket: its NTP time is noted for the next
     * receiver report (LSR: the middle 32 bits, DLSR counted from now), and a report is sent.
     */
    private fun onVideoRtcp(data: ByteArray, length: Int) {
        var offset = 0
        while (offset + 16 <= length) {
            val packetType = data[offset + 1].toInt() and 0xFF
            if (packetType == 200) {
                val ntpMsw = u32(data, offset + 8)
                val ntpLsw = u32(data, offset + 12)
                val middle = ((ntpMsw and 0xFFFF) shl 16) or (ntpLsw ushr 16)
                val stats = RTCPStatsManager.getInstance()
                stats.updateLastSR(middle.toInt())
                stats.updateHighSR(middle)
                stats.updateLowSR(ntpLsw)
                stats.updateLastSRTime()
                rtcpSender?.onReceiveRtcpReport()
            }
            offset += (u16(data, offset + 2) + 1) * 4
        }
    }

    private fun u16(data: ByteArray, offset: Int) =
        ((data[offset].toInt() and 0xFF) shl 8) or (data[offset + 1].toInt() and 0xFF)

    private fun u32(data: ByteArray, offset: Int) =
        (u16(data, offset).toLong() shl 16) or u16(data, offset + 2).toLong()

    /**
     * The fixed RTP header (RFC 3550 5.1) of one packet and where its payload lies.
     */
    private abstract inner class RtpReceiver(private val track: Track) {
        private var firstTimestamp = -1L
        private var firstSeq = -1
        private var received = 0
        protected var lastSeq = -1

        fun onRtp(data: ByteArray, length: Int, reportStats: Boolean) {
            if (length < 12 || (data[0].toInt() and 0xC0) != 0x80) return
            val csrcCount = data[0].toInt() and 0x0F
            val seq = u16(data, 2)
            val timestamp = u32(data, 4)
            val ssrc = u32(data, 8)
            var offset = 12 + 4 * csrcCount
            var end = length
            if ((data[0].toInt() and 0x10) != 0 && offset + 4 <= end) {
                offset += 4 + 4 * u16(data, offset + 2)
            }
            if ((data[0].toInt() and 0x20) != 0) {
                end -= data[length - 1].toInt() and 0xFF
            }
            if (offset >= end) return

            if (firstTimestamp < 0) firstTimestamp = timestamp
            val ptsUs = ((timestamp - firstTimestamp) and 0xFFFFFFFFL) * 1_000_000L / track.clockRate
            if (reportStats) {
                val extendedSeq = RTPSequenceNumberExtender.getExtendedSeqNum(seq)
                if (firstSeq < 0) firstSeq = extendedSeq
                received++
                val stats = RTCPStatsManager.getInstance()
                stats.updateRtpStats(ssrc, extendedSeq)
                stats.updateInterArrivalJitter(timestamp, System.nanoTime() / 1000 * track.clockRate / 1_000_000)
                stats.updateCumulativeLost((extendedSeq - firstSeq + 1 - received).coerceAtLeast(0))
            }
            onPayload(data, offset, end - offset, seq, ptsUs)
            lastSeq = seq
        }

        abstract fun onPayload(data: ByteArray, offset: Int, length: Int, seq: Int, ptsUs: Long)
    }

    private inner class VideoReceiver(private val track: VideoTrack) : RtpReceiver(track) {
        /** The NAL unit being put together from fragmentation units, null when none is. */
        private var fragments: ByteArrayOutputStream? = null

        override fun onPayload(data: ByteArray, offset: Int, length: Int, seq: Int, ptsUs: Long) {
            val h265 = track.videoCodec == VIDEO_CODEC_H265
            val headerSize = if (h265) 2 else 1
            val type = if (h265) (data[offset].toInt() shr 1) and 0x3F else data[offset].toInt() and 0x1F
            when (type) {
                // Aggregation packet (STAP-A 24, AP 48): 16-bit sizes, each followed by a NAL unit.
                if (h265) 48 else 24 -> {
                    var i = offset + headerSize
                    while (i + 2 <= offset + length) {
                        val size = u16(data, i)
                        i += 2
                        if (size == 0 || i + size > offset + length) break
                        nalUnit(NAL_PREFIX + data.copyOfRange(i, i + size), ptsUs)
                        i += size
                    }
                }
                // Fragmentation unit (FU-A 28, FU 49): start and end bits, the NAL type in the FU header.
                if (h265) 49 else 28 -> {
                    val fuHeader = data[offset + headerSize].toInt()
                    val start = (fuHeader and 0x80) != 0
                    val end = (fuHeader and 0x40) != 0
                    if (start) {
                        fragments = ByteArrayOutputStream().apply {
                            write(NAL_PREFIX)
                            if (h265) {
                                write((data[offset].toInt() and 0x81) or ((fuHeader and 0x3F) shl 1))
                                write(data[offset + 1].toInt())
                            } else {
                                write((data[offset].toInt() and 0xE0) or (fuHeader and 0x1F))
                            }
                        }
                    } else if (seq != ((lastSeq + 1) and 0xFFFF)) {
                        // A fragment was lost: the NAL unit cannot be completed.
                        fragments = null
                    }
                    val unit = fragments ?: return
                    unit.write(data, offset + headerSize + 1, length - headerSize - 1)
                    if (end) {
                        nalUnit(unit.toByteArray(), ptsUs)
                        fragments = null
                    }
                }
                // A single NAL unit; other packet types (interleaved mode, PACI) are not requested.
                else -> if (if (h265) type < 48 else type in 1..23) {
                    nalUnit(NAL_PREFIX + data.copyOfRange(offset, offset + length), ptsUs)
                }
            }
        }

        private fun nalUnit(nal: ByteArray, ptsUs: Long) {
            listener.onRtspVideoNalUnitReceived(nal, 0, nal.size, ptsUs)
        }
    }

    private inner class AudioReceiver(private val track: AudioTrack) : RtpReceiver(track) {
        override fun onPayload(data: ByteArray, offset: Int, length: Int, seq: Int, ptsUs: Long) {
            if (track.audioCodec == AUDIO_CODEC_G711_ULAW) {
                // 16-bit little-endian PCM, each mu-law byte expanded to its linear sample.
                val pcm = ByteArray(length * 2)
                for (i in 0 until length) {
                    val u = data[offset + i].toInt().inv() and 0xFF
                    val magnitude = (((u and 0x0F) shl 3) + 0x84) shl ((u shr 4) and 0x07)
                    val linear = if ((u and 0x80) != 0) 0x84 - magnitude else magnitude - 0x84
                    pcm[2 * i] = linear.toByte()
                    pcm[2 * i + 1] = (linear shr 8).toByte()
                }
                sample(pcm, 0, pcm.size, ptsUs)
                return
            }
            // AAC-hbr: AU-headers-length in bits, then 16-bit AU headers (13-bit size, 3-bit
            // index), then the access units one after another.
            val headerCount = u16(data, offset) / 16
            var auOffset = offset + 2 + headerCount * 2
            for (i in 0 until headerCount) {
                val size = u16(data, offset + 2 + i * 2) shr 3
                if (auOffset + size > offset + length) break
                sample(data, auOffset, size, ptsUs + i * 1024L * 1_000_000L / track.clockRate)
                auOffset += size
            }
        }

        /**
         * Hands on a copy: the receive buffer is reused for the next packet.
         */
        private fun sample(data: ByteArray, offset: Int, length: Int, ptsUs: Long) {
            listener.onRtspAudioSampleReceived(data.copyOfRange(offset, offset + length), 0, length, ptsUs)
        }
    }
}
