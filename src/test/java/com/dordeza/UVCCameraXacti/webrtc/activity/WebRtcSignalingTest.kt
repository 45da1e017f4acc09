package com.dordeza.UVCCameraXacti.webrtc.activity

import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.data.model.ChannelInfo
import com.dordeza.UVCCameraXacti.data.model.LiveSupportConfig
import com.dordeza.UVCCameraXacti.data.model.ResourceEndpointList
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import java.util.function.Consumer
import javax.websocket.OnMessage
import javax.websocket.OnOpen
import javax.websocket.Session
import javax.websocket.server.ServerEndpoint
import org.glassfish.tyrus.server.Server
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.webrtc.DataChannel
import org.webrtc.PeerConnection

/** P2P live support: a viewer's offer over the signaling channel is answered, and its console commands get replies. */
@RunWith(RobolectricTestRunner::class)
class WebRtcSignalingTest {

    /** The signaling service on loopback: the test speaks for the viewer through the master's session. */
    @ServerEndpoint("/")
    class Channel {
        @OnOpen
        fun open(session: Session) {
            opened.put(session)
        }

        @OnMessage
        fun message(text: String) {
            fromMaster.put(text)
        }

        companion object {
            val opened = LinkedBlockingQueue<Session>()
            val fromMaster = LinkedBlockingQueue<String>()
        }
    }

    private val offer = listOf(
        "v=0", "o=- 1 2 IN IP4 127.0.0.1", "s=-", "t=0 0", "a=group:BUNDLE 0 1 2",
        "m=video 9 UDP/TLS/RTP/SAVPF 96 104", "c=IN IP4 0.0.0.0", "a=mid:0", "a=recvonly",
        "a=rtpmap:96 VP8/90000", "a=rtpmap:104 H264/90000",
        "a=fmtp:104 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=4d001f",
        "m=audio 9 UDP/TLS/RTP/SAVPF 111", "c=IN IP4 0.0.0.0", "a=mid:1", "a=sendrecv", "a=rtpmap:111 opus/48000/2",
        "m=application 9 UDP/DTLS/SCTP webrtc-datachannel", "c=IN IP4 0.0.0.0", "a=mid:2", "a=sctp-port:5000", ""
    ).joinToString("\r\n")

    private fun event(type: String, payload: JSONObject) = JSONObject()
        .put("messageType", type).put("senderClientId", "viewer-1")
        .put("messagePayload", Base64.encodeToString(payload.toString().toByteArray(), Base64.NO_WRAP)).toString()

    private fun payloadOf(message: JSONObject) =
        JSONObject(String(Base64.decode(message.getString("messagePayload"), Base64.URL_SAFE)))

    private fun awaitStatus(webRtc: WebRtc, status: WebRtc.Status) {
        for (i in 0 until 200) {
            if (webRtc.status == status) return
            Thread.sleep(25)
        }
        assertEquals(status, webRtc.status)
    }

    @Test
    fun offerIsAnsweredAndViewerCommandIsAnswered() {
        val server = Server("127.0.0.1", 0, "/", null, Channel::class.java).apply { start() }
        val viewerEnds = LinkedBlockingQueue<DataChannel>()
        PeerConnection.remoteDataChannelSink = Consumer { viewerEnds.put(it) }
        val webRtc = WebRtc.getInstance()
        try {
            webRtc.isWebRtcEnabled = true
            webRtc.mLiveSupportConfig = LiveSupportConfig(
                "AKID", "SECRET", "TOKEN", "ap-northeast-1", "client",
                ChannelInfo(
                    "arn:aws:kinesisvideo:ap-northeast-1:123456789012:channel/camera/1", "camera", "1",
                    listOf(ResourceEndpointList("HTTPS", "https://127.0.0.1:1"), ResourceEndpointList("WSS", "ws://127.0.0.1:${server.port}"))
                )
            )
            webRtc.mStatus = WebRtc.Status.Authorized
            webRtc.connect(ApplicationProvider.getApplicationContext(), WebRtc.VideoFormat(1280, 720, 30), false)

            // The master joins with a pre-signed URL and the channel opens (Connecting).
            val session = Channel.opened.poll(10, SECONDS)!!
            assertTrue(session.queryString, session.queryString.contains("X-Amz-ChannelARN=arn%3Aaws%3Akinesisvideo"))
            assertTrue(session.queryString, session.queryString.contains("&X-Amz-Signature="))
            awaitStatus(webRtc, WebRtc.Status.Connecting)
            Thread.sleep(200)

            session.basicRemote.sendText(event("SDP_OFFER", JSONObject().put("type", "offer").put("sdp", offer)))
            val answer = JSONObject(Channel.fromMaster.poll(10, SECONDS)!!)
            assertEquals("SDP_ANSWER", answer.getString("action"))
            assertEquals("viewer-1", answer.getString("recipientClientId"))
            val sdp = payloadOf(answer).getString("sdp")
            assertTrue(sdp, sdp.contains("a=mid:0\r\na=sendonly\r\na=msid:KvsLocalMediaStream KvsVideoTrack"))
            assertTrue(sdp, sdp.contains("m=application 9 UDP/DTLS/SCTP webrtc-datachannel"))

            val candidate = JSONObject(Channel.fromMaster.poll(10, SECONDS)!!)
            assertEquals("ICE_CANDIDATE", candidate.getString("action"))
            assertTrue(payloadOf(candidate).getString("candidate").contains(" 127.0.0.1 "))

            session.basicRemote.sendText(event("ICE_CANDIDATE", JSONObject().put("sdpMid", "0").put("sdpMLineIndex", 0)
                .put("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host")))
            awaitStatus(webRtc, WebRtc.Status.Connected)

            // The viewer's data channel carries a console command; its reply comes back on it.
            val viewer = viewerEnds.poll(10, SECONDS)!!
            val replies = LinkedBlockingQueue<String>()
            viewer.registerObserver(object : DataChannel.Observer {
                override fun onBufferedAmountChange(previousAmount: Long) {}
                override fun onStateChange() {}
                override fun onMessage(buffer: DataChannel.Buffer) {
                    replies.put(Charsets.UTF_8.decode(buffer.data).toString())
                }
            })
            val command = """{"id":"7","type":"command","data":{"command":"set_video","resolution":"HD","framerate":"2.0","bitrateString":"15"}}"""
            viewer.send(DataChannel.Buffer(ByteBuffer.wrap(command.toByteArray()), false))
            val reply = JSONObject(replies.poll(10, SECONDS)!!)
            assertEquals("7", reply.getString("id"))
            assertEquals("set_video", reply.getJSONObject("data").getString("command"))
            assertEquals("OK", reply.getJSONObject("data").getString("result"))
            assertEquals(15, webRtc.mTempVideoSettingInfo.videoFormat.fps)
        } finally {
            webRtc.finalize()
            PeerConnection.remoteDataChannelSink = null
            server.stop()
        }
    }
}
