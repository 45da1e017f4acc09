/*
 * Checks that RtspClient hands on an H.264 stream one NAL unit at a time. ffmpeg, which must be on
 * the PATH, writes five frames to a file, the stub WifiCamera serves that file on localhost, and
 * the client runs on its own thread over a socket connected to it. The listener records lifecycle
 * events by name and copies each video unit. One latch waits for all units, then the stop flag is
 * set and a second latch waits for the end. Last, the test compares the events, the codec, SPS,
 * PPS and every unit.
 */
package com.dalralix.rtsp

import com.dalralix.utils.NetUtils
import com.dordeza.stub.WifiCamera
import java.io.File
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Wi-Fi camera preview: RtspClient receives the camera's H.264 stream as NAL units. */
@RunWith(RobolectricTestRunner::class)
class RtspClientTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Four-byte Annex B start code; the test expects each unit from the client to begin with it,
     * so it is put in front of the camera's units before comparing.
     */
    private val startCode = byteArrayOf(0, 0, 0, 1)

    @Test
    fun receivesTheNalUnitsOfTheStream() {
        // five frames at a quality that makes the key frame larger than one RTP packet (FU-A)
        val file = File(tmp.root, "stream.h264")
        val ffmpeg = ProcessBuilder(
            "ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
            "-frames:v", "5", "-c:v", "libx264", "-qp", "10", "-f", "h264", file.path
        ).inheritIO().start()
        assertEquals(0, ffmpeg.waitFor())
        val camera = WifiCamera(file, 50)
        camera.start(0, 0)
        val expected = camera.nalUnits().map { startCode + it }
        // Guards the premise: if no unit were over 1500 bytes, the test could pass without the
        // client ever reassembling a fragmented unit.
        assertTrue(expected.any { it.size > 1500 })

        val received = Collections.synchronizedList(ArrayList<ByteArray>())
        val events = Collections.synchronizedList(ArrayList<String>())
        val sdp = AtomicReference<RtspClient.SdpInfo>()
        val allReceived = CountDownLatch(1)
        val ended = CountDownLatch(1)
        val listener = object : RtspClient.RtspClientListener {
            override fun onRtspConnecting() { events.add("connecting") }
            override fun onRtspConnected(sdpInfo: RtspClient.SdpInfo) { events.add("connected"); sdp.set(sdpInfo) }
            override fun onRtspVideoNalUnitReceived(data: ByteArray, offset: Int, length: Int, timestamp: Long) {
                // Copies just the slice starting at offset, length bytes long, so the list keeps
                // no reference to the client's array.
                received.add(data.copyOfRange(offset, offset + length))
                if (received.size >= expected.size) allReceived.countDown()
            }
            override fun onRtspAudioSampleReceived(data: ByteArray, offset: Int, length: Int, timestamp: Long) {}
            override fun onRtspDisconnected() { events.add("disconnected"); ended.countDown() }
            override fun onRtspFailedUnauthorized() { events.add("unauthorized"); ended.countDown() }
            override fun onRtspFailed(message: String?) { events.add("failed $message"); ended.countDown() }
        }
        try {
            val stopped = AtomicBoolean(false)
            val socket = NetUtils.setSocketAndConnect("127.0.0.1", camera.rtspPort(), 5000, null)
            val client = RtspClient.Builder(socket, "rtsp://127.0.0.1:${camera.rtspPort()}/unicast", stopped, listener)
                .requestVideo(true).requestAudio(true).requestUdpTransport(true)
                .withUserAgent("rtsp-client-android").withCredentials("", "").build()
            Thread { client.execute() }.start()

            assertTrue(events.toString(), allReceived.await(20, TimeUnit.SECONDS))
            // Setting the shared flag is how the test asks the client to end; the disconnected
            // callback then releases the second latch.
            stopped.set(true)
            assertTrue(ended.await(5, TimeUnit.SECONDS))
            assertEquals(listOf("connecting", "connected", "disconnected"), events)
            val video = sdp.get().videoTrack!!
            assertEquals(RtspClient.VIDEO_CODEC_H264, video.videoCodec)
            // it[4] is the NAL header byte after the start code, and its low five bits give the
            // type: 7 for SPS, 8 for PPS. The first unit of each type must equal what the SDP
            // carried.
            assertArrayEquals(expected.first { (it[4].toInt() and 0x1F) == 7 }, video.sps)
            assertArrayEquals(expected.first { (it[4].toInt() and 0x1F) == 8 }, video.pps)
            // Units past the expected count are not checked, because more could arrive between the
            // latch and the stop.
            for (i in expected.indices) assertArrayEquals("NAL unit $i", expected[i], received[i])
        } finally {
            camera.stop()
        }
    }
}
