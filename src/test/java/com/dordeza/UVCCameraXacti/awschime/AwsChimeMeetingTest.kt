package com.dordeza.UVCCameraXacti.awschime

import androidx.test.core.app.ApplicationProvider
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessage
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessageObserver
import com.amazonaws.services.chime.sdk.meetings.session.Attendee
import com.amazonaws.services.chime.sdk.meetings.session.CreateAttendeeResponse
import com.amazonaws.services.chime.sdk.meetings.session.CreateMeetingResponse
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession
import com.amazonaws.services.chime.sdk.meetings.session.MediaPlacement
import com.amazonaws.services.chime.sdk.meetings.session.Meeting
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.amazonaws.services.chime.sdk.meetings.utils.logger.ConsoleLogger
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.model.ChannelInfo
import com.dordeza.UVCCameraXacti.data.model.LiveSupportConfig
import com.dordeza.UVCCameraXacti.utils.CrashHandler
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc
import com.dordeza.stub.CloudServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SFU live support: the camera joins its meeting, and a console attendee's command is answered on the meeting topic. */
@RunWith(RobolectricTestRunner::class)
class AwsChimeMeetingTest {

    private fun login(cloud: CloudServer): String {
        val conn = URL(cloud.httpBase() + "/oauth/token").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use {
            it.write("""{"grant_type":"password","username":"user@example.com","password":"password"}""".toByteArray())
        }
        val token = JSONObject(conn.inputStream.bufferedReader().readText())
        return JSONObject().put("tokenType", "Bearer").put("expiresIn", token.getLong("expires_in"))
            .put("accessToken", token.getString("access_token")).put("refreshToken", token.getString("refresh_token")).toString()
    }

    @Test
    fun meetingStartsAndConsoleCommandIsAnswered() {
        val cloud = CloudServer(File("stubs/cloud-data"), Files.createTempDirectory("cloud").toFile()).start()
        cloud.pointAppHere()
        val context = ApplicationProvider.getApplicationContext<XacApplication>()
        val webRtc = WebRtc.getInstance()
        val chime = AwsChime.getInstance()
        try {
            XacApplication.userAgentInfo.cameraSerialNumber = "00P000000001"
            assertTrue(chime.auth(login(cloud), null))
            webRtc.isWebRtcEnabled = true
            webRtc.setSfuMode(true)
            webRtc.mLiveSupportConfig = LiveSupportConfig("", "", "", "ap-northeast-1", "", ChannelInfo("", "camera", "1", emptyList()))
            webRtc.mStatus = WebRtc.Status.Authorized
            webRtc.connect(context, WebRtc.VideoFormat(1280, 720, 30), false)
            for (i in 0 until 200) {
                if (webRtc.status == WebRtc.Status.Connected) break
                Thread.sleep(25)
            }
            assertEquals(WebRtc.Status.Connected, webRtc.status)
            // the camera's video went to the meeting without a crash
            Thread.sleep(200)
            assertFalse(CrashHandler.getInstance().IsCrashStatus)

            // The web console joins the same meeting and sends a command on the meeting's topic.
            val info = AwsChime::class.java.getDeclaredField("mMeetingInfo").apply { isAccessible = true }.get(chime) as MultiMeetingInfo
            val console = DefaultMeetingSession(
                MeetingSessionConfiguration(
                    CreateMeetingResponse(Meeting(info.externalMeetingId, MediaPlacement("", "", "", ""), info.mediaRegion, info.meetingId)),
                    CreateAttendeeResponse(Attendee("console", "console", "token"))
                ), ConsoleLogger(), context
            )
            val replies = LinkedBlockingQueue<DataMessage>()
            console.audioVideo.addRealtimeDataMessageObserver(info.defaultTopicName, object : DataMessageObserver {
                override fun onDataMessageReceived(dataMessage: DataMessage) {
                    replies.put(dataMessage)
                }
            })
            console.audioVideo.start()
            console.audioVideo.realtimeSendDataMessage(info.defaultTopicName,
                """{"id":"3","type":"command","data":{"command":"start_remote_pointer","param":"on"}}""")
            val reply = replies.poll(10, SECONDS)!!
            val json = JSONObject(reply.text())
            assertEquals("OK", json.getJSONObject("data").getString("result"))
            assertEquals(chime.attendeeId(), json.getString("attendeeId"))
            assertEquals(chime.attendeeId(), reply.senderAttendeeId)
            assertTrue(webRtc.mIsRemotePointerMode)
            console.audioVideo.stop()
        } finally {
            webRtc.finalize()
            webRtc.setSfuMode(false)
            cloud.stop()
        }
    }
}
