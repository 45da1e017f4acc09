/*
 * Publishes H.264 video and AAC audio to an RTMP server (rtmp://host[:port]/app/streamName, or
 * rtmps:// over TLS). connect() runs the handshake, the connect, createStream and publish commands
 * on its own thread; frames handed in afterwards go out as FLV video and audio tags through a
 * sender thread, and the reader thread answers pings and acknowledges received bytes. The state
 * is reported to the ConnectChecker on the main thread.
 */
package com.dordeza.UVCCameraXacti.rtmp.rtmp

import android.media.MediaCodec
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.dordeza.UVCCameraXacti.common.ConnectChecker
import com.dordeza.UVCCameraXacti.rtmp.rtmp.chunk.ChunkStreamId
import com.dordeza.UVCCameraXacti.rtmp.rtmp.chunk.ChunkType
import com.dordeza.UVCCameraXacti.rtmp.rtmp.message.BasicHeader
import com.dordeza.UVCCameraXacti.rtmp.rtmp.message.MessageType
import com.dordeza.UVCCameraXacti.rtmp.rtmp.message.RtmpMessage
import com.dordeza.UVCCameraXacti.rtmp.utils.RtmpConfig
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.util.Random
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Three kinds of threads share this client: callers hand in encoded buffers through setVideoInfo,
 * sendVideo and sendAudio, which build FLV bodies under the object's lock and put them in a
 * bounded queue; the sender thread drains that queue into write; and the connect thread, once the
 * session is set up, stays on as the reader, driving ChunkReader and replying through onControl.
 * Every outgoing message goes through write, which cuts it into chunks while holding writeLock, so
 * replies, commands and media never interleave on the socket. isStreaming covers the whole attempt
 * and publishing only the time after NetStream.Publish.Start; closeConnection resets both, along
 * with the queue and the stored codec data. Amf0 encodes the commands and decodes the server's
 * replies.
 */
class RtmpClient(private val connectChecker: ConnectChecker) {
    private val TAG = "RtmpClient"
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set in connect before any thread starts, and cleared by disconnect, fail or an auth error.
     * The sender loop and the reader loop both stop once it turns false.
     */
    @Volatile
    var isStreaming = false
        private set

    @Volatile
    private var socket: Socket? = null
    private var output: OutputStream? = null
    private val writeLock = Any()
    /**
     * Capacity MAX_QUEUE. Only enqueue adds to it, only sendLoop takes from it, and
     * closeConnection empties it.
     */
    private val queue = LinkedBlockingQueue<RawMessage>(MAX_QUEUE)
    @Volatile
    private var connectThread: Thread? = null
    private var senderThread: Thread? = null

    /**
     * True only between NetStream.Publish.Start and closeConnection. While it is false, sendVideo
     * and sendAudio drop media, and closeConnection uses it to decide whether to send
     * deleteStream.
     */
    @Volatile
    private var publishing = false
    private var streamId = 0
    private var sps: ByteArray? = null
    private var pps: ByteArray? = null
    private var videoHeaderSent = false
    private var audioConfig: ByteArray? = null
    private var audioHeaderSent = false
    /**
     * Presentation time in microseconds of the first media buffer after publishing starts. -1
     * means none has been seen yet.
     */
    private var firstTimeUs = -1L
    private var sentBytes = 0L
    private var lastBitrateTime = 0L

    /**
     * Starts connecting to url and reports onConnectionStarted; failures arrive through
     * onConnectionFailed. isStreaming holds from here until disconnect or failure.
     */
    fun connect(url: String) {
        // A second call during an active attempt or stream is ignored, so disconnect must come
        // first to reconnect.
        if (isStreaming) return
        isStreaming = true
        post { connectChecker.onConnectionStarted(url) }
        val target = parseUrl(url)
        if (target == null) {
            fail("Endpoint malformed, should be: rtmp://ip:port/appname/streamname")
            return
        }
        // The thread is remembered so runConnection can tell whether its own error still belongs
        // to the current attempt.
        val thread = Thread({ runConnection(target) }, "RtmpConnect")
        connectThread = thread
        thread.start()
    }

    fun disconnect() {
        // onDisconnect is posted only when something was running, so repeated calls report it
        // once.
        val wasStreaming = isStreaming
        isStreaming = false
        // Passing true sends deleteStream first, but only if publishing had been reached.
        closeConnection(true)
        if (wasStreaming) post { connectChecker.onDisconnect() }
    }

    fun setVideoInfo(sps: ByteBuffer, pps: ByteBuffer, vps: ByteBuffer?) {
        // Parameter sets are stored without start codes, and videoHeaderSent is cleared so the
        // next video frame is preceded by a new decoder configuration. The vps argument is not
        // used.
        synchronized(this) {
            this.sps = stripStartCode(toArray(sps))
            this.pps = stripStartCode(toArray(pps))
            videoHeaderSent = false
        }
    }

    fun sendVideo(h264Buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        // Nothing is kept before publishing, so until the stream starts only parameter sets given
        // through setVideoInfo are held.
        if (!publishing) return
        val data = ByteArray(info.size)
        // The buffer is read through a duplicate, so the encoder buffer's own position is left
        // unchanged. data covers info.offset up to info.offset + info.size.
        val buffer = h264Buffer.duplicate()
        buffer.position(info.offset)
        buffer.get(data, 0, info.size)
        val nalUnits = splitAnnexB(data)
        synchronized(this) {
            // parameter sets sent in the stream replace the ones set before
            nalUnits.firstOrNull { (it[0].toInt() and 0x1F) == 7 }?.let { sps = it; videoHeaderSent = false }
            nalUnits.firstOrNull { (it[0].toInt() and 0x1F) == 8 }?.let { pps = it; videoHeaderSent = false }
            // Without both parameter sets no AVC header can be built, so the frame is dropped.
            val sps = sps ?: return
            val pps = pps ?: return
            val timeStamp = timeStampMs(info.presentationTimeUs)
            // The header is marked important, so it is queued even while frames are being dropped.
            // It carries the timestamp of the frame that triggered it.
            if (!videoHeaderSent) {
                val body = ByteArrayOutputStream()
                body.write(byteArrayOf(0x17, 0x00, 0x00, 0x00, 0x00))
                // AVCDecoderConfigurationRecord: version, profile, compatibility, level, 4-byte lengths
                body.write(byteArrayOf(0x01, sps[1], sps[2], sps[3], 0xFF.toByte(), 0xE1.toByte()))
                // Lengths are two big-endian bytes: a 25-byte sps gives 0x00 0x19.
                body.write(byteArrayOf((sps.size shr 8).toByte(), sps.size.toByte()))
                body.write(sps)
                body.write(byteArrayOf(0x01, (pps.size shr 8).toByte(), pps.size.toByte()))
                body.write(pps)
                enqueue(RawMessage(ChunkStreamId.VIDEO.mark, MessageType.VIDEO, body.toByteArray(), timeStamp), true)
                videoHeaderSent = true
            }
            // Only slice NAL types 1 to 5 go into the frame. Parameter sets and any other units in
            // the buffer are left out.
            val frames = nalUnits.filter { (it[0].toInt() and 0x1F) in 1..5 }
            if (frames.isEmpty()) return
            // A buffer counts as a key frame if it holds an IDR slice (type 5) or the codec
            // flagged it. Key frames are also important for the queue.
            val keyFrame = frames.any { (it[0].toInt() and 0x1F) == 5 } ||
                    (info.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0
            val body = ByteArrayOutputStream()
            // The first byte differs for key and non-key frames. The second byte is 0x01 for frame
            // data, against 0x00 in the header above, and the three zero bytes leave the
            // composition time at zero.
            body.write(byteArrayOf(if (keyFrame) 0x17 else 0x27, 0x01, 0x00, 0x00, 0x00))
            for (nal in frames) {
                // Each unit gets its length as four big-endian bytes in place of a start code: a
                // 300-byte unit gets 00 00 01 2C.
                body.write(byteArrayOf((nal.size shr 24).toByte(), (nal.size shr 16).toByte(),
                    (nal.size shr 8).toByte(), nal.size.toByte()))
                body.write(nal)
            }
            enqueue(RawMessage(ChunkStreamId.VIDEO.mark, MessageType.VIDEO, body.toByteArray(), timeStamp), keyFrame)
        }
    }

    fun sendAudio(aacBuffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        if (info.size <= 0) return
        // Before publishing, only codec-config buffers get through, so a config the encoder
        // delivers early is kept for the stream.
        if (!publishing && (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) return
        var data = ByteArray(info.size)
        val buffer = aacBuffer.duplicate()
        buffer.position(info.offset)
        buffer.get(data, 0, info.size)
        synchronized(this) {
            // A codec-config buffer only replaces the stored config and forces a new audio header.
            // It is never sent as a frame.
            if ((info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                audioConfig = data
                audioHeaderSent = false
                return
            }
            // an ADTS header gives the AudioSpecificConfig and is not part of the raw frame
            if (data.size > 7 && (data[0].toInt() and 0xFF) == 0xFF && (data[1].toInt() and 0xF0) == 0xF0) {
                // The lowest bit of the second byte is protection_absent. A value of 0 means a
                // 2-byte CRC follows, giving a 9-byte header instead of 7.
                val headerSize = if ((data[1].toInt() and 0x01) == 0) 9 else 7
                // A stored codec-config buffer takes precedence; the ADTS fields are used only
                // when no config is stored. For data[2] = 0x50 and data[3] = 0x80: objectType = 1
                // + 1 = 2, frequencyIndex = 4, channels = 2, and the config bytes are 0x12 and
                // 0x10.
                if (audioConfig == null) {
                    val objectType = ((data[2].toInt() and 0xC0) shr 6) + 1
                    val frequencyIndex = (data[2].toInt() and 0x3C) shr 2
                    val channels = ((data[2].toInt() and 0x01) shl 2) or ((data[3].toInt() and 0xC0) shr 6)
                    audioConfig = byteArrayOf(((objectType shl 3) or (frequencyIndex shr 1)).toByte(),
                        (((frequencyIndex and 1) shl 7) or (channels shl 3)).toByte())
                }
                // What is sent on is the raw AAC payload after the header.
                data = data.copyOfRange(headerSize, data.size)
            }
            // Audio that arrives before any config is known is dropped.
            val config = audioConfig ?: return
            val timeStamp = timeStampMs(info.presentationTimeUs)
            // AAC, 44 kHz, 16-bit, stereo flags as FLV requires for AAC
            if (!audioHeaderSent) {
                // Audio shares its time origin with video through timeStampMs. The header is
                // queued as important and frames are not, so audio frames are skipped while the
                // queue is in drop mode.
                enqueue(RawMessage(ChunkStreamId.AUDIO.mark, MessageType.AUDIO,
                    byteArrayOf(0xAF.toByte(), 0x00) + config, timeStamp), true)
                audioHeaderSent = true
            }
            enqueue(RawMessage(ChunkStreamId.AUDIO.mark, MessageType.AUDIO,
                byteArrayOf(0xAF.toByte(), 0x01) + data, timeStamp), false)
        }
    }

    // ---- connection ----

    private class Target(val tls: Boolean, val host: String, val port: Int, val app: String,
                         val streamName: String, val tcUrl: String)

    private fun parseUrl(url: String): Target? {
        val match = Regex("^(rtmps?)://([^/:]+)(?::(\\d+))?/(.+)/([^/]+)$").find(url.trim()) ?: return null
        val (scheme, host, port, app, streamName) = match.destructured
        val tls = scheme == "rtmps"
        val portNumber = if (port.isEmpty()) (if (tls) 443 else 1935) else port.toInt()
        return Target(tls, host, portNumber, app, streamName, "$scheme://$host:$portNumber/$app")
    }

    private fun runConnection(target: Target) {
        try {
            // The socket is stored before connect, so a disconnect during the connection attempt
            // can close it and abort the blocking call.
            val s = if (target.tls) SSLSocketFactory.getDefault().createSocket() else Socket()
            // With endpoint identification set to HTTPS, the TLS handshake checks the server
            // certificate against the host name.
            if (s is SSLSocket) s.sslParameters = s.sslParameters.apply { endpointIdentificationAlgorithm = "HTTPS" }
            socket = s
            s.connect(InetSocketAddress(target.host, target.port), CONNECT_TIMEOUT_MS)
            s.tcpNoDelay = true
            val input = DataInputStream(BufferedInputStream(s.getInputStream()))
            val out = BufferedOutputStream(s.getOutputStream())
            output = out
            handshake(input, out)
            val reader = ChunkReader(input)

            // The chunk size is announced first, because every later write splits bodies by
            // RtmpConfig.writeChunkSize and the server must read them with the same size.
            write(RawMessage(ChunkStreamId.PROTOCOL_CONTROL.mark, MessageType.SET_CHUNK_SIZE,
                int32(RtmpConfig.writeChunkSize), 0))
            val connectObject = linkedMapOf<String, Any?>(
                "app" to target.app, "flashVer" to "FMLE/3.0 (compatible; FMSc/1.0)",
                "tcUrl" to target.tcUrl, "type" to "nonprivate", "fpad" to false,
                "capabilities" to 239.0, "audioCodecs" to 3575.0, "videoCodecs" to 252.0,
                "videoFunction" to 1.0)
            // Each command has its own fixed transaction id, from 1 to 6, so awaitResult can match
            // a reply by its second value.
            sendCommand(ChunkStreamId.OVER_CONNECTION.mark, 0, "connect", 1.0, connectObject)
            val connectResult = awaitResult(reader, 1.0)
            // Any reply other than _result ends the attempt. If the description mentions auth (in
            // any case), onAuthError is reported and the connection closes without deleteStream.
            if (connectResult[0] != "_result") {
                val description = statusOf(connectResult)["description"]?.toString() ?: ""
                if (description.contains("auth", true)) {
                    post { connectChecker.onAuthError() }
                    isStreaming = false
                    closeConnection(false)
                } else {
                    fail("Error configure stream, connect failed: $description")
                }
                return
            }
            // releaseStream and FCPublish get no awaited reply. Their answers carry ids 2 and 3,
            // so the wait for transaction 4 skips them.
            sendCommand(ChunkStreamId.OVER_CONNECTION.mark, 0, "releaseStream", 2.0, null, target.streamName)
            sendCommand(ChunkStreamId.OVER_CONNECTION.mark, 0, "FCPublish", 3.0, null, target.streamName)
            sendCommand(ChunkStreamId.OVER_CONNECTION.mark, 0, "createStream", 4.0, null)
            val streamResult = awaitResult(reader, 4.0)
            // The new stream id is expected as a number in the fourth value, as in [_result, 4.0,
            // null, 1.0].
            if (streamResult[0] != "_result" || streamResult.size < 4 || streamResult[3] !is Double) {
                fail("Error configure stream, createStream failed")
                return
            }
            streamId = (streamResult[3] as Double).toInt()
            sendCommand(ChunkStreamId.OVER_STREAM.mark, streamId, "publish", 5.0, null, target.streamName, "live")
            // Waits for the first onStatus after publish. Any code other than
            // NetStream.Publish.Start fails the attempt, and other messages and partial chunks are
            // skipped.
            while (true) {
                val message = reader.next(this::onControl) ?: continue
                if (message.type != MessageType.COMMAND_AMF0.mark) continue
                val values = Amf0.decodeAll(message.body)
                if (values.firstOrNull() != "onStatus") continue
                val code = statusOf(values)["code"]?.toString() ?: ""
                if (code == "NetStream.Publish.Start") break
                fail("Error configure stream, $code")
                return
            }
            // Reset under the media lock, so the first video and audio after start each carry a
            // fresh header and timestamps start near 0.
            synchronized(this) {
                videoHeaderSent = false
                audioHeaderSent = false
                firstTimeUs = -1L
            }
            lastBitrateTime = System.currentTimeMillis()
            // The sender exists before publishing turns true, so no media is queued without a
            // consumer.
            senderThread = Thread(this::sendLoop, "RtmpSender").also { it.start() }
            publishing = true
            post { connectChecker.onConnectionSuccess() }
            // From here on the connect thread is the reader. The blocking read ends with an
            // exception when the socket is closed, and once isStreaming is false the catch below
            // stays silent.
            while (isStreaming) {
                reader.next(this::onControl)
            }
        } catch (e: Exception) {
            // Only the current attempt reports errors. After a disconnect or a newer connect, a
            // stale thread's failure is not reported.
            if (isStreaming && connectThread === Thread.currentThread()) {
                Log.e(TAG, "connection error", e)
                fail(if (publishing) "Connection lost: ${e.message}" else "Error configure stream, ${e.message}")
            }
        }
    }

    private fun handshake(input: DataInputStream, out: OutputStream) {
        // C1 is random except for a 4-byte time at the start and four zero bytes after it.
        val c1 = ByteArray(HANDSHAKE_SIZE)
        Random().nextBytes(c1)
        val time = (System.currentTimeMillis() / 1000).toInt()
        int32(time).copyInto(c1, 0)
        for (i in 4 until 8) c1[i] = 0
        out.write(0x03)
        out.write(c1)
        out.flush()
        // S0 must be version 3; anything else fails the attempt through the exception handler.
        val version = input.readUnsignedByte()
        if (version != 0x03) throw IllegalStateException("unsupported RTMP version $version")
        val s1 = ByteArray(HANDSHAKE_SIZE)
        input.readFully(s1)
        // C2 echoes S1, then S2 (the echo of C1) is read
        out.write(s1)
        out.flush()
        // S2 is read and discarded without comparing it with C1.
        input.readFully(ByteArray(HANDSHAKE_SIZE))
    }

    /** Reads messages until the _result or _error of the given transaction. */
    private fun awaitResult(reader: ChunkReader, transactionId: Double): List<Any?> {
        while (true) {
            val message = reader.next(this::onControl) ?: continue
            if (message.type != MessageType.COMMAND_AMF0.mark) continue
            val values = Amf0.decodeAll(message.body)
            // Both the name and the transaction id must match. An _error is returned for the
            // caller to inspect.
            if ((values.firstOrNull() == "_result" || values.firstOrNull() == "_error") &&
                values.getOrNull(1) == transactionId) return values
        }
    }

    /**
     * Finds the info object of a reply: the first map after the name and transaction id, which
     * skips a null command object. Returns an empty map if there is none.
     */
    @Suppress("UNCHECKED_CAST")
    private fun statusOf(values: List<Any?>): Map<String, Any?> =
        values.drop(2).firstOrNull { it is Map<*, *> } as? Map<String, Any?> ?: emptyMap()

    /** Protocol control and user control messages from the server. */
    private fun onControl(message: ChunkReader.Message, reader: ChunkReader) {
        when (message.type) {
            // The top bit is masked off, so the size is a 31-bit value. It applies from the next
            // chunk read.
            MessageType.SET_CHUNK_SIZE.mark -> reader.chunkSize = readInt32(message.body, 0) and 0x7FFFFFFF
            // The server's window replaces the shared value used by the acknowledgement check
            // below.
            MessageType.WINDOW_ACKNOWLEDGEMENT_SIZE.mark -> RtmpConfig.acknowledgementWindowSize = readInt32(message.body, 0)
            MessageType.USER_CONTROL.mark -> {
                // ping request (6) is answered with a ping response (7) carrying the same time
                if (message.body.size >= 6 && message.body[1].toInt() == 6) {
                    // Written directly rather than queued, so a ping is answered even while media
                    // is waiting. writeLock keeps the reply from splitting a media message.
                    write(RawMessage(ChunkStreamId.PROTOCOL_CONTROL.mark, MessageType.USER_CONTROL,
                        byteArrayOf(0, 7) + message.body.copyOfRange(2, 6), 0))
                }
            }
        }
        // Checked after each completed message, not after each chunk. With a window of 2,500,000,
        // nothing acknowledged yet and 2,600,000 bytes read, an ack of 2,600,000 is sent and
        // becomes the new baseline.
        if (reader.bytesRead - reader.bytesAcknowledged >= RtmpConfig.acknowledgementWindowSize) {
            reader.bytesAcknowledged = reader.bytesRead
            write(RawMessage(ChunkStreamId.PROTOCOL_CONTROL.mark, MessageType.ACKNOWLEDGEMENT,
                int32(reader.bytesRead.toInt()), 0))
        }
    }

    private fun sendCommand(chunkStreamId: Int, messageStreamId: Int, name: String, transactionId: Double,
                            commandObject: Map<String, Any?>?, vararg arguments: Any?) {
        // The body holds the name, the transaction id, the command object (null encodes as AMF0
        // null) and then each argument. Arguments must be String, Double, Boolean, Map or null,
        // which is why streamId is passed as a Double.
        val body = ByteArrayOutputStream()
        Amf0.encode(body, name)
        Amf0.encode(body, transactionId)
        Amf0.encode(body, commandObject)
        for (argument in arguments) Amf0.encode(body, argument)
        val message = RawMessage(chunkStreamId, MessageType.COMMAND_AMF0, body.toByteArray(), 0)
        // Connection-level commands use message stream 0; publish and deleteStream use the created
        // stream.
        message.messageStreamId = messageStreamId
        write(message)
    }

    private fun write(message: RawMessage) {
        // Once closeConnection has cleared output, writes are skipped without error.
        val out = output ?: return
        // Called from the sender, reader and caller threads. The lock keeps each message's chunks
        // together and flushes them at once.
        synchronized(writeLock) {
            message.writeChunks(out, RtmpConfig.writeChunkSize)
            out.flush()
        }
    }

    /** Media waits in a bounded queue; when it is full, frames are dropped until the next key frame. */
    private var dropping = false

    /**
     * Runs with the media lock held, from sendVideo and sendAudio.
     */
    private fun enqueue(message: RawMessage, important: Boolean) {
        message.messageStreamId = streamId
        // In drop mode, ordinary frames are discarded without trying the queue. An important
        // message is still offered, and if it fits, drop mode ends, so the stream resumes at a
        // header or key frame.
        if (dropping && !important) return
        // offer never blocks the encoder thread; a full queue switches drop mode on.
        dropping = !queue.offer(message)
    }

    private fun sendLoop() {
        try {
            while (isStreaming) {
                // The 100 ms timeout lets the loop notice isStreaming turning false, and update
                // the bitrate while idle.
                val message = queue.poll(100, TimeUnit.MILLISECONDS)
                if (message != null) {
                    write(message)
                    sentBytes += message.body.size
                }
                val now = System.currentTimeMillis()
                if (now - lastBitrateTime >= 1000) {
                    // Bits per second over the elapsed interval: 125,000 bytes in 1,000 ms gives
                    // 125000 * 8 * 1000 / 1000 = 1,000,000. Only body bytes are counted, not chunk
                    // headers.
                    val bitrate = sentBytes * 8 * 1000 / (now - lastBitrateTime)
                    sentBytes = 0
                    lastBitrateTime = now
                    post { connectChecker.onNewBitrate(bitrate) }
                }
            }
        } catch (e: InterruptedException) {
            // disconnect
        } catch (e: Exception) {
            // A write failure while streaming reports a lost connection. If disconnect has already
            // closed the socket, nothing is reported.
            if (isStreaming) fail("Connection lost: ${e.message}")
        }
    }

    /**
     * isStreaming is cleared before closing, so the reader and sender threads, which fail once the
     * socket closes, do not report again.
     */
    private fun fail(reason: String) {
        isStreaming = false
        closeConnection(false)
        post { connectChecker.onConnectionFailed(reason) }
    }

    private fun closeConnection(sayGoodbye: Boolean) {
        val wasPublishing = publishing
        publishing = false
        // deleteStream is written on the calling thread before the socket closes. A failure there
        // is only logged.
        if (sayGoodbye && wasPublishing) {
            try {
                sendCommand(ChunkStreamId.OVER_STREAM.mark, streamId, "deleteStream", 6.0, null, streamId.toDouble())
            } catch (e: Exception) {
                Log.w(TAG, "deleteStream: ${e.message}")
            }
        }
        try {
            socket?.close()
        } catch (e: Exception) {
            Log.w(TAG, "close: ${e.message}")
        }
        socket = null
        output = null
        // The interrupt wakes the sender from its poll, and it ends through InterruptedException.
        senderThread?.interrupt()
        senderThread = null
        // Media queued in this session is discarded, and drop mode is reset for the next
        // connection.
        queue.clear()
        dropping = false
        // Stored codec data is cleared, so a new session needs setVideoInfo again, or parameter
        // sets and audio config from the encoder.
        synchronized(this) {
            sps = null
            pps = null
            audioConfig = null
        }
    }

    private fun post(action: () -> Unit) {
        // All ConnectChecker callbacks run on the main thread, in the order they were posted.
        mainHandler.post(action)
    }

    private fun timeStampMs(presentationTimeUs: Long): Int {
        // The first buffer of either track sets the origin. With the origin at 5,000,000 us, a
        // buffer at 5,033,000 us gets 33 ms; earlier buffers are clamped to 0.
        if (firstTimeUs < 0) firstTimeUs = presentationTimeUs
        return ((presentationTimeUs - firstTimeUs) / 1000).coerceAtLeast(0).toInt()
    }

    /**
     * Always uses a type 0 basic header on the given chunk stream. Its size and stored body are
     * the byte array passed in.
     */
    private class RawMessage(chunkStreamId: Int, override val type: MessageType, val body: ByteArray,
                             timeStamp: Int) : RtmpMessage(BasicHeader(ChunkType.TYPE_0, chunkStreamId)) {
        init {
            this.timeStamp = timeStamp
        }

        override val size: Int
            get() = body.size

        override fun readBody(input: InputStream) {
            DataInputStream(input).readFully(body)
        }

        override fun storeBody(): ByteArray = body
    }

    /** Reassembles messages from chunks of any type, keeping the previous header per chunk stream. */
    private class ChunkReader(private val input: DataInputStream) {
        /**
         * type is the raw message type byte, compared with MessageType marks.
         */
        class Message(val type: Int, val body: ByteArray)

        /**
         * Header fields of the last chunk on one chunk stream, plus the partial body of the
         * message being assembled.
         */
        private class State {
            var timeStamp = 0
            var length = 0
            var type = 0
            var extended = false
            var body: ByteArrayOutputStream? = null
        }

        /**
         * Starts at the protocol default and changes only when the server sends SET_CHUNK_SIZE.
         */
        var chunkSize = RtmpConfig.DEFAULT_CHUNK_SIZE
        var bytesRead = 0L
        var bytesAcknowledged = 0L
        private val states = HashMap<Int, State>()

        /** One chunk; returns the message it completes, after handing control messages to onControl. */
        fun next(onControl: (Message, ChunkReader) -> Unit): Message? {
            val counted = CountingStream(input)
            val basicHeader = BasicHeader.parseBasicHeader(counted)
            val data = DataInputStream(counted)
            // Each chunk stream keeps its own state, so chunks of different messages may
            // interleave.
            val state = states.getOrPut(basicHeader.chunkStreamId) { State() }
            // Types 0 and 1 carry length and type, type 2 only a time, and type 3 nothing. Type 3
            // reuses the stored fields and reads an extended time only when the previous header
            // had one.
            when (basicHeader.chunkType) {
                ChunkType.TYPE_0, ChunkType.TYPE_1, ChunkType.TYPE_2 -> {
                    val time = readInt24(data)
                    if (basicHeader.chunkType != ChunkType.TYPE_2) {
                        state.length = readInt24(data)
                        state.type = data.readUnsignedByte()
                        // The 4-byte message stream id of a type 0 header is skipped.
                        if (basicHeader.chunkType == ChunkType.TYPE_0) data.readFully(ByteArray(4))
                    }
                    // 0xFFFFFF in the 3-byte field means the real time follows in four extra
                    // bytes.
                    state.extended = time == 0xFFFFFF
                    state.timeStamp = if (state.extended) data.readInt() else time
                }
                ChunkType.TYPE_3 -> if (state.extended) data.readInt()
            }
            val body = state.body ?: ByteArrayOutputStream().also { state.body = it }
            // A chunk holds at most chunkSize bytes of the remaining body: a 300-byte message with
            // chunk size 128 arrives as 128, 128 and 44.
            val length = minOf(chunkSize, state.length - body.size())
            val bytes = ByteArray(length)
            data.readFully(bytes)
            body.write(bytes)
            bytesRead += counted.count
            // Null means the message still needs more chunks.
            if (body.size() < state.length) return null
            // Clearing the partial body makes the next chunk on this stream start a new message.
            state.body = null
            val message = Message(state.type, body.toByteArray())
            // onControl sees every completed message, commands included, before the caller does.
            onControl(message, this)
            return message
        }

        private fun readInt24(data: DataInputStream): Int =
            (data.readUnsignedByte() shl 16) or (data.readUnsignedByte() shl 8) or data.readUnsignedByte()

        /**
         * Counts the bytes consumed by each chunk, so bytesRead covers headers as well as bodies.
         */
        private class CountingStream(private val input: InputStream) : InputStream() {
            var count = 0L
            override fun read(): Int {
                val b = input.read()
                // End of stream on a single-byte read becomes EOFException, which ends the reader
                // loops.
                if (b < 0) throw EOFException("connection closed")
                count++
                return b
            }

            override fun read(b: ByteArray, off: Int, len: Int): Int {
                val n = input.read(b, off, len)
                if (n > 0) count += n
                return n
            }
        }
    }

    /** AMF0 values used by the commands: number, boolean, string, object, null, ECMA array. */
    private object Amf0 {
        /**
         * Numbers must be Double; an Int or any other type throws.
         */
        fun encode(out: ByteArrayOutputStream, value: Any?) {
            when (value) {
                null -> out.write(0x05)
                is Double -> {
                    out.write(0x00)
                    val bits = value.toRawBits()
                    for (i in 7 downTo 0) out.write((bits shr (8 * i)).toInt() and 0xFF)
                }
                is Boolean -> {
                    out.write(0x01)
                    out.write(if (value) 1 else 0)
                }
                is String -> {
                    out.write(0x02)
                    writeString(out, value)
                }
                is Map<*, *> -> {
                    out.write(0x03)
                    for ((key, item) in value) {
                        writeString(out, key.toString())
                        encode(out, item)
                    }
                    // An empty key (two zero length bytes) followed by 0x09 closes the object.
                    out.write(byteArrayOf(0, 0, 0x09))
                }
                else -> throw IllegalArgumentException("no AMF0 form for $value")
            }
        }

        private fun writeString(out: ByteArrayOutputStream, value: String) {
            val bytes = value.toByteArray(Charsets.UTF_8)
            out.write(bytes.size shr 8)
            out.write(bytes.size and 0xFF)
            out.write(bytes)
        }

        fun decodeAll(body: ByteArray): List<Any?> {
            val input = DataInputStream(body.inputStream())
            val values = ArrayList<Any?>()
            try {
                // Decoding stops at the first unknown marker and keeps the values read so far.
                while (input.available() > 0) values.add(decode(input))
            } catch (e: Exception) {
                // values of other types end the decoding
            }
            return values
        }

        private fun decode(input: DataInputStream): Any? = when (val marker = input.readUnsignedByte()) {
            0x00 -> input.readDouble()
            0x01 -> input.readUnsignedByte() != 0
            0x02 -> readString(input)
            0x03 -> readProperties(input)
            0x05, 0x06 -> null
            0x08 -> {
                // An ECMA array skips its 4-byte count and is then read like an object.
                input.readInt()
                readProperties(input)
            }
            else -> throw IllegalArgumentException("AMF0 marker $marker")
        }

        private fun readProperties(input: DataInputStream): Map<String, Any?> {
            val map = LinkedHashMap<String, Any?>()
            while (true) {
                val key = readString(input)
                // An empty key ends the object, and the end marker byte after it is consumed.
                if (key.isEmpty()) {
                    input.readUnsignedByte()
                    return map
                }
                map[key] = decode(input)
            }
        }

        private fun readString(input: DataInputStream): String {
            val bytes = ByteArray(input.readUnsignedShort())
            input.readFully(bytes)
            return String(bytes, Charsets.UTF_8)
        }
    }

    companion object {
        private const val HANDSHAKE_SIZE = 1536
        private const val CONNECT_TIMEOUT_MS = 5000
        /**
         * The capacity counts messages, not bytes.
         */
        private const val MAX_QUEUE = 200

        private fun int32(value: Int) = byteArrayOf((value shr 24).toByte(), (value shr 16).toByte(),
            (value shr 8).toByte(), value.toByte())

        private fun readInt32(bytes: ByteArray, offset: Int): Int =
            ((bytes[offset].toInt() and 0xFF) shl 24) or ((bytes[offset + 1].toInt() and 0xFF) shl 16) or
                    ((bytes[offset + 2].toInt() and 0xFF) shl 8) or (bytes[offset + 3].toInt() and 0xFF)

        private fun toArray(buffer: ByteBuffer): ByteArray {
            // The duplicate is rewound, so the whole buffer from 0 to its limit is copied whatever
            // the caller's position. The caller's position is left untouched.
            val copy = buffer.duplicate()
            copy.rewind()
            return ByteArray(copy.remaining()).also { copy.get(it) }
        }

        /**
         * Keeps only the first NAL unit; a buffer without a start code is returned as is.
         */
        private fun stripStartCode(bytes: ByteArray): ByteArray = splitAnnexB(bytes).firstOrNull() ?: bytes

        /** NAL units of an Annex-B stream (start codes 00 00 01 or 00 00 00 01); a stream without them is one unit. */
        private fun splitAnnexB(data: ByteArray): List<ByteArray> {
            val starts = ArrayList<Int>()
            val ends = ArrayList<Int>()
            var i = 0
            // Scans for 00 00 01. A zero just before it belongs to a 4-byte start code and is cut
            // from the end of the previous unit. For 00 00 00 01 67 AA 00 00 01 68 BB, the units
            // are 67 AA and 68 BB.
            while (i + 2 < data.size) {
                if (data[i].toInt() == 0 && data[i + 1].toInt() == 0 && data[i + 2].toInt() == 1) {
                    if (starts.isNotEmpty()) ends.add(if (i > 0 && data[i - 1].toInt() == 0) i - 1 else i)
                    starts.add(i + 3)
                    i += 3
                } else {
                    i++
                }
            }
            // With no start code, the whole buffer is one unit, or there are none if it is empty.
            if (starts.isEmpty()) return if (data.isEmpty()) emptyList() else listOf(data)
            ends.add(data.size)
            // The last unit runs to the end of data. Empty units, such as those between
            // back-to-back start codes, are removed.
            return starts.indices.map { data.copyOfRange(starts[it], ends[it]) }.filter { it.isNotEmpty() }
        }
    }
}
