// Stand-in for the Amazon Chime SDK meeting session (com.amazonaws.services.chime.sdk.meetings.session): the meeting
// and attendee records, the configuration, and DefaultMeetingSession with an in-process audio/video facade that
// reports the session's events from its own thread and whose transport, a sink on the local video source, takes the
// frames sent to the meeting (counted, the last one kept).
package com.amazonaws.services.chime.sdk.meetings.session

import android.content.Context
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.LocalVideoConfiguration
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrame
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoSink
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoSource
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessage
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessageObserver
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

data class MediaPlacement(
    val audioFallbackUrl: String,
    val audioHostUrl: String,
    val signalingUrl: String,
    val turnControlUrl: String,
    val eventIngestionUrl: String? = null
)

class MeetingFeatures

data class Meeting(
    val externalMeetingId: String?,
    val mediaPlacement: MediaPlacement,
    val mediaRegion: String,
    val meetingId: String,
    val meetingFeatures: MeetingFeatures = MeetingFeatures()
)

data class Attendee(val attendeeId: String, val externalUserId: String, val joinToken: String)

data class CreateMeetingResponse(val meeting: Meeting)

data class CreateAttendeeResponse(val attendee: Attendee)

class MeetingSessionConfiguration(
    val createMeetingResponse: CreateMeetingResponse,
    val createAttendeeResponse: CreateAttendeeResponse
) {
    val meetingId: String get() = createMeetingResponse.meeting.meetingId
}

enum class MeetingSessionStatusCode { OK, Left, AudioDisconnected }

data class MeetingSessionStatus(val statusCode: MeetingSessionStatusCode?)

/**
 * No media or network is used: a started session's join is reported to the observers after a fixed
 * 100 ms, on the session's own thread, and frames from the local video are only counted and kept.
 */
class DefaultMeetingSession(
    val configuration: MeetingSessionConfiguration,
    val logger: Logger,
    context: Context
) {
    val audioVideo: AudioVideoFacade = Facade()

    /** The session's own thread, on which it reports the session's events. */
    private val events = Executors.newSingleThreadScheduledExecutor { Thread(it, "stand-in-chime-session").apply { isDaemon = true } }

    inner class Facade : AudioVideoFacade {
        private val observers = CopyOnWriteArrayList<AudioVideoObserver>()
        private val topics = mutableMapOf<String, DataMessageObserver>()
        private var started = false
        var localVideo: VideoSource? = null
        var muted = false
        /** The frames the transport has taken from the local video source, and the last of them. */
        @Volatile var framesSent = 0
        @Volatile var lastFrame: VideoFrame? = null
        private val transport = object : VideoSink {
            override fun onVideoFrameReceived(frame: VideoFrame) {
                lastFrame = frame
                framesSent++
            }
        }

        override fun addAudioVideoObserver(observer: AudioVideoObserver) {
            observers.add(observer)
        }

        override fun removeAudioVideoObserver(observer: AudioVideoObserver) {
            observers.remove(observer)
        }

        override fun start() {
            if (started) return
            started = true
            synchronized(sessions) { sessions.add(this@DefaultMeetingSession) }
            // reported later, from the session's own thread, once it has joined the meeting's media
            events.schedule({
                observers.forEach { it.onAudioSessionStartedConnecting(false) }
                observers.forEach { it.onAudioSessionStarted(false) }
                observers.forEach { it.onVideoSessionStartedConnecting() }
                observers.forEach { it.onVideoSessionStarted(MeetingSessionStatus(MeetingSessionStatusCode.OK)) }
            }, JOIN_MS, TimeUnit.MILLISECONDS)
        }

        override fun stop() {
            if (!started) return
            started = false
            synchronized(sessions) { sessions.remove(this@DefaultMeetingSession) }
            events.execute {
                observers.forEach { it.onAudioSessionStopped(MeetingSessionStatus(MeetingSessionStatusCode.Left)) }
                observers.forEach { it.onVideoSessionStopped(MeetingSessionStatus(MeetingSessionStatusCode.Left)) }
            }
        }

        /**
         * Does nothing here, while the SDK's no-argument form starts capture from the device's
         * camera.
         */
        override fun startLocalVideo() {}

        override fun startLocalVideo(source: VideoSource, config: LocalVideoConfiguration) {
            localVideo = source
            source.addVideoSink(transport)
        }

        override fun stopLocalVideo() {
            localVideo?.removeVideoSink(transport)
            localVideo = null
        }

        override fun stopRemoteVideo() {}

        override fun stopContentShare() {}

        override fun realtimeLocalMute(): Boolean {
            muted = true
            return started
        }

        override fun realtimeLocalUnmute(): Boolean {
            muted = false
            return started
        }

        override fun addRealtimeDataMessageObserver(topic: String, observer: DataMessageObserver) {
            synchronized(topics) { topics[topic] = observer }
        }

        override fun removeRealtimeDataMessageObserverFromTopic(topic: String) {
            synchronized(topics) { topics.remove(topic) }
        }

        fun deliver(message: DataMessage) {
            synchronized(topics) { topics[message.topic] }?.onDataMessageReceived(message)
        }

        /**
         * Ignores lifetimeMs and checks neither the topic's form nor a negative lifetime, both of
         * which the SDK rejects; an oversize message gives IllegalArgumentException here, not the
         * SDK's InvalidParameterException.
         */
        override fun realtimeSendDataMessage(topic: String, data: Any, lifetimeMs: Int) {
            val bytes = when (data) {
                is ByteArray -> data
                is String -> data.toByteArray(Charsets.UTF_8)
                else -> throw IllegalArgumentException("Invalid data type, must be ByteArray or String")
            }
            require(bytes.size <= 2048) { "Data size has to be less than or equal to 2048 bytes" }
            val attendee = configuration.createAttendeeResponse.attendee
            val message = DataMessage(System.currentTimeMillis(), topic, bytes, attendee.attendeeId, attendee.externalUserId, false)
            val others = synchronized(sessions) { sessions.filter { it !== this@DefaultMeetingSession && it.configuration.meetingId == configuration.meetingId } }
            others.forEach { (it.audioVideo as DefaultMeetingSession.Facade).deliver(message) }
        }
    }

    companion object {
        /** Started sessions in this process: the stand-in meeting's attendees. */
        private val sessions = mutableListOf<DefaultMeetingSession>()
        /** The time the session takes to join the meeting's media servers. */
        private const val JOIN_MS = 100L
    }
}
