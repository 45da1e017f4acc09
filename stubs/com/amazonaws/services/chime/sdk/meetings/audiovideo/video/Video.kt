// Stand-in for the Amazon Chime SDK video types (com.amazonaws.services.chime.sdk.meetings.audiovideo.video):
// frames, sources, sinks, rotation, content hint, local video configuration.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video

enum class VideoRotation(val degrees: Int) { Rotation0(0), Rotation90(90), Rotation180(180), Rotation270(270) }

enum class VideoContentHint { None, Motion, Detail, Text }

interface VideoFrameBuffer {
    val width: Int
    val height: Int
    fun retain()
    fun release()
}

class VideoFrame(val timestampNs: Long, val buffer: VideoFrameBuffer, val rotation: VideoRotation = VideoRotation.Rotation0) {
    val width: Int get() = buffer.width
    val height: Int get() = buffer.height
    fun retain() = buffer.retain()
    fun release() = buffer.release()
}

interface VideoSink {
    fun onVideoFrameReceived(frame: VideoFrame)
}

interface VideoSource {
    val contentHint: VideoContentHint
    fun addVideoSink(sink: VideoSink)
    fun removeVideoSink(sink: VideoSink)
}

data class LocalVideoConfiguration(val maxBitRateKbps: Int = 0)

data class RemoteVideoSource(val attendeeId: String)
