/*
 * Two Robolectric tests drive RtspSurfaceView and watch its status listener. The first registers a
 * fake AVC decoder, serves an ffmpeg-made stream through the stub WifiCamera and idles the main
 * looper until three pictures arrive. It then checks the statuses and the NV21 layout. The second
 * points the view at a port where nothing listens. The shared recorder helper turns each callback
 * into a status name.
 */
package com.dalralix.rtsp.widget

import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.Xaccma.Xaccma
import com.dordeza.stub.WifiCamera
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec

/**
 * The Wi-Fi camera preview: the view plays the camera's RTSP stream and hands each decoded picture
 * to its listener as NV21. The host has no H.264 decoder: a shadow decoder turns every input into
 * one NV12 picture (Y 0x10, U 0x20, V 0x30).
 */
@RunWith(RobolectricTestRunner::class)
class RtspSurfaceViewTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun decodedPicturesOfTheCameraStreamReachTheListener() {
        val w = 320
        val h = 240
        ShadowMediaCodec.addDecoder(
            MediaFormat.MIMETYPE_VIDEO_AVC,
            ShadowMediaCodec.CodecConfig(100_000, w * h * 3 / 2) { input, output ->
                input.position(input.limit())
                for (i in 0 until w * h) output.put(0x10)
                // After the 76800 Y bytes, 38400 bytes remain. That count is even, so the U,V
                // pairs 0x20,0x30 fill the buffer exactly in NV12 order.
                while (output.hasRemaining()) output.put(0x20).put(0x30)
            }
        )
        val file = File(tmp.root, "stream.h264")
        val ffmpeg = ProcessBuilder(
            "ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=${w}x$h:rate=10",
            "-frames:v", "5", "-c:v", "libx264", "-f", "h264", file.path
        ).inheritIO().start()
        assertEquals(0, ffmpeg.waitFor())
        val camera = WifiCamera(file, 30)
        camera.start(0, 0)
        camera.pointAppHere()

        val statuses = ArrayList<String>()
        val pictures = ArrayList<ByteArray>()
        val view = RtspSurfaceView(ApplicationProvider.getApplicationContext())
        view.isBackground = true
        view.setStatusListener(recorder(statuses) { yuv, width, height ->
            assertEquals(w to h, width to height)
            pictures.add(yuv)
        })
        try {
            view.init(Uri.parse(Xaccma.rtspUrl), "", "", "rtsp-client-android", Socket())
            view.start(true, false, w, h, true)
            // Work queued on the main looper runs only when the test idles it. The loop gives up
            // after 1000 rounds of about 10 ms, and the assertions below then report the statuses
            // seen.
            for (i in 0 until 1000) {
                shadowOf(Looper.getMainLooper()).idle()
                if (pictures.size >= 3) break
                Thread.sleep(10)
            }
            view.stop()
        } finally {
            camera.stop()
            // The two system properties are cleared so they do not carry over into later tests in
            // the same JVM.
            System.clearProperty("camera.xaccma.url")
            System.clearProperty("camera.rtsp.url")
        }
        assertTrue(statuses.toString(), pictures.size >= 3)
        assertTrue(statuses.toString(), statuses.containsAll(listOf("connecting", "connected", "first frame")))
        val nv21 = pictures[0]
        assertEquals(w * h * 3 / 2, nv21.size)
        // The chroma order is swapped. In the NV12 output, byte w*h is U 0x20. In the NV21
        // picture, index 76800 holds V 0x30, index 76801 holds U 0x20, and index 0 keeps Y 0x10.
        assertEquals(listOf<Byte>(0x10, 0x30, 0x20), listOf(nv21[0], nv21[w * h], nv21[w * h + 1]))
    }

    @Test
    fun startReportsConnectingUntilTheCameraAnswers() {
        // Binding port 0 and closing the socket at once yields a free local port on which nothing
        // listens.
        val port = ServerSocket(0).use { it.localPort }
        val statuses = ArrayList<String>()
        val view = RtspSurfaceView(ApplicationProvider.getApplicationContext())
        view.setStatusListener(recorder(statuses) { _, _, _ -> })
        // no camera listens on the port
        view.init(Uri.parse("rtsp://127.0.0.1:$port/live"), "", "", Socket())
        view.start(true, false, 320, 240, true)
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (statuses.contains("disconnected")) break
            Thread.sleep(10)
        }
        // The exact list also proves that no failed or unauthorized status was reported for the
        // refused connection.
        assertEquals(listOf("connecting", "disconnected"), statuses)
    }

    /** Notes each status the view reports, by name, and hands on each decoded picture. */
    private fun recorder(statuses: MutableList<String>, onPicture: (ByteArray, Int, Int) -> Unit) =
        object : RtspSurfaceView.RtspStatusListener {
            override fun onRtspStatusConnecting() { statuses.add("connecting") }
            override fun onRtspStatusConnected() { statuses.add("connected") }
            override fun onRtspStatusDisconnected() { statuses.add("disconnected") }
            override fun onRtspStatusFailedUnauthorized() { statuses.add("unauthorized") }
            override fun onRtspStatusFailed(message: String?) { statuses.add("failed $message") }
            override fun onRtspFirstFrameRendered() { statuses.add("first frame") }
            override fun onRtspAudio(data: ByteArray, length: Int) {}
            override fun onRtspDecoded(yuv: ByteArray, width: Int, height: Int) = onPicture(yuv, width, height)
            override fun onOrientationChangedFlag() {}
        }
}
