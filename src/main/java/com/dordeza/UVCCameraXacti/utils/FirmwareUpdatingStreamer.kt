/*
 * Replaces live video with the progress image while firmware updates, pushing one NV21 frame at a
 * fixed rate to the output chosen by the streaming mode. start must come first: it checks the
 * input setting, builds the image, stops the camera preview over HTTP when not wired, and starts
 * the sending loop. update swaps the image by percentage, and finish ends the loop by clearing the
 * shared flag.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.graphics.ImageFormat
import android.os.SystemClock
import com.dordeza.UVCCameraXacti.Xaccma.Xaccma
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult
import com.dordeza.UVCCameraXacti.awschime.AwsChime
import com.dordeza.UVCCameraXacti.encoder.Frame
import com.dordeza.UVCCameraXacti.encoder.video.VideoEncoder
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.webrtc.NV21Buffer
import org.webrtc.VideoFrame

class FirmwareUpdatingStreamer (context: Context,
                                mode: StreamingMode,
                                videoEncoder: VideoEncoder,
                                width: Int,
                                height: Int,
                                fps: Int
) {
    private val appContext: Context = context
    private val streamingMode: StreamingMode = mode
    private val streamingWidth: Int = width
    private val streamingHeight: Int = height
    private val streamingFps: Int = fps
    private val rtmpVideoEncoder: VideoEncoder = videoEncoder

    enum class StreamingMode {
        PeerToPeer,
        SFU,
        Rtmp
    }
    fun start() {
        val isWiredMode =SettingManager(appContext)
        // Only XBP_CAMERA input streams the image; for any other input the flag stays false and
        // nothing is sent.
        if(isWiredMode.getSmartPhoneInput()!= SettingManager.SmartPhoneInput.XBP_CAMERA) return
        isUpdatingFirmware  = true
        val framesPerMills : Long
        // Integer division gives the frame period, so 30 fps gives 33 ms; fps must be positive.
        framesPerMills =(1000 / streamingFps).toLong()
        FirmwareUpdatingImage.instance.createImage(streamingWidth,streamingHeight,appContext)
        //stop preview
        if(!isWiredMode.isWiredMode){
            try {
                val xaccma =
                    Xaccma(URL(Xaccma.xaccmaUrl))
                // The result is only logged, and any exception is caught so the update stream
                // still starts.
                xaccma.close(1000, object : Xaccma.ResultCallback {
                    override fun onResult(result: XaccmaResult) {
                        LogUtil.e("FirmwareUpdateStreamer", "Stop Preview")
                    }
                })
            }catch (e: java.lang.Exception){
                LogUtil.e("FirmwareUpdateStreamer", "exception: " + e.message)
            }
        }
        // The observer is read once, so if it is null, PeerToPeer frames are dropped for the whole
        // run.
        val peerToPeerObserver = WebRtc.getInstance().videoCapturerObserver
        //send image to streamers
        CoroutineScope(Dispatchers.Default).launch{
            while (isUpdatingFirmware) {
                // The image is reread on every pass, so a new image set by update shows on the
                // next frame.
                val frame = FirmwareUpdatingImage.instance.image
                // Each frame is sent in its own IO coroutine, so slow sending does not stretch the
                // loop's delay.
                CoroutineScope(Dispatchers.IO).launch{
                    when (streamingMode) {
                        StreamingMode.SFU -> {
                            sendFrameToSFU(frame,streamingWidth,streamingHeight)
                        }
                        StreamingMode.PeerToPeer -> {
                            peerToPeerObserver?.let {
                                // The timestamp is elapsedRealtime in nanoseconds, and the frame
                                // is released right after the observer takes it.
                                val timestampNS =
                                    TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime())
                                val videoFrame = VideoFrame(NV21Buffer(frame,streamingWidth,streamingHeight,null),0,timestampNS)
                                it.onFrameCaptured(videoFrame)
                                videoFrame.release()
                            }
                        }

                        // The RTMP encoder gets a microsecond timestamp taken from nanoTime.
                        StreamingMode.Rtmp ->
                            rtmpVideoEncoder.inputYUVData(
                                Frame(frame, 0, false, ImageFormat.NV21, System.nanoTime() / 1000)
                            )

                    }
                }
                delay(framesPerMills)
            }
        }
    }
    var isUpdatingFirmware  = false
        private set

    fun finish() {
        // The loop sees this on its next pass and stops, though a send that was already launched
        // may still run.
        isUpdatingFirmware  = false
        FirmwareUpdatingImage.instance.release()
    }
    fun update(percentage:Double) {
        FirmwareUpdatingImage.instance.updateImage(percentage,streamingWidth,streamingHeight)
    }

    private fun sendFrameToSFU(nv21Yuv: ByteArray,width: Int,height: Int) {
        val videoSource = AwsChime.getInstance().chimeLocalVideoSource
        videoSource?.startProductFrames(
            nv21Yuv,
            width,
            height,
            0
        )
    }
}
