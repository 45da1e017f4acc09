/*
 * Runs the live view end to end against a local CloudServer. A stored login token, a network with
 * internet capability and RemoteLiveSFU make LiveViewActivity connect WebRtc in SFU mode through
 * AwsChime. A second DefaultMeetingSession, built from meeting info read out of AwsChime by
 * reflection, joins as a console. It sends start_remote_pointer on the default topic and expects
 * an OK reply from the camera's attendee. Frames of two sizes are then fed straight to the local
 * video source. The finally block resets the singletons and stops the server even when an
 * assertion fails.
 */
package com.dordeza.UVCCameraXacti.awschime

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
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
import com.dordeza.UVCCameraXacti.data.LoginDataSource
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.ui.waitFor
import com.dordeza.UVCCameraXacti.utils.CrashHandler
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.view.LiveViewActivity
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc
import com.dordeza.stub.CloudServer
import com.google.gson.Gson
import com.jiangdg.usbcamera.UVCCameraHelper
import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** SFU live support from the live view: the camera joins its meeting and sends its video there, and a console attendee's command is answered on the meeting topic. */
@RunWith(RobolectricTestRunner::class)
class AwsChimeMeetingTest {

    @Test
    fun meetingStartsAndConsoleCommandIsAnswered() {
        // The server is started and pointed at before any app call, so the login and meeting
        // requests below reach it.
        val cloud = CloudServer(File("stubs/cloud-data"), Files.createTempDirectory("cloud").toFile()).start()
        cloud.pointAppHere()
        val context = ApplicationProvider.getApplicationContext<XacApplication>()
        val webRtc = WebRtc.getInstance()
        val chime = AwsChime.getInstance()
        // the sample user logged in, on the internet, with remote live set to SFU in the app settings
        val login = LoginDataSource().login("user@example.com", "password") as Result.Success
        // The login result is stored as JSON under "token" with commit(), so it is written before
        // the activity starts.
        EncryptedSharedManager.create(context).edit().putString("token", Gson().toJson(login.data)).commit()
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // The active network is given NET_CAPABILITY_INTERNET, so the app's online check passes.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        context.getSharedPreferences("appsettings", Context.MODE_PRIVATE).edit().putBoolean("RemoteLiveSFU", true).commit()
        // setup() takes the activity through create, start and resume; connecting continues in the
        // background, hence the waits below.
        val liveView = Robolectric.buildActivity(LiveViewActivity::class.java,
            Intent(context, LiveViewActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup()
        try {
            // SFU mode is read only after WebRtc reports Connected.
            assertTrue(waitFor { webRtc.status == WebRtc.Status.Connected })
            assertTrue(webRtc.isSfuMode)
            // the camera's video reaches the meeting
            val session = AwsChime::class.java.getDeclaredField("meetingSession").apply { isAccessible = true }.get(chime) as DefaultMeetingSession
            val meeting = session.audioVideo as DefaultMeetingSession.Facade
            assertTrue(waitFor { meeting.framesSent > 0 })
            // The crash handler must not have flagged a crash while connecting.
            assertFalse(CrashHandler.getInstance().IsCrashStatus)

            // The web console joins the same meeting and sends a command on the meeting's topic.
            val info = AwsChime::class.java.getDeclaredField("mMeetingInfo").apply { isAccessible = true }.get(chime) as MultiMeetingInfo
            val console = DefaultMeetingSession(
                MeetingSessionConfiguration(
                    CreateMeetingResponse(Meeting(info.externalMeetingId, MediaPlacement("", "", "", ""), info.mediaRegion, info.meetingId)),
                    CreateAttendeeResponse(Attendee("console", "console", "token"))
                ), ConsoleLogger(), context
            )
            // Replies come in on another thread; the blocking queue passes them to the test, and
            // poll waits at most 10 seconds.
            val replies = LinkedBlockingQueue<DataMessage>()
            // The observer is registered before start and send, so a quick reply cannot arrive
            // unobserved.
            console.audioVideo.addRealtimeDataMessageObserver(info.defaultTopicName, object : DataMessageObserver {
                override fun onDataMessageReceived(dataMessage: DataMessage) {
                    replies.put(dataMessage)
                }
            })
            console.audioVideo.start()
            // The command carries id "3" and param "on"; the reply's data.result must be OK.
            console.audioVideo.realtimeSendDataMessage(info.defaultTopicName,
                """{"id":"3","type":"command","data":{"command":"start_remote_pointer","param":"on"}}""")
            val reply = replies.poll(10, SECONDS)!!
            val json = JSONObject(reply.text())
            assertEquals("OK", json.getJSONObject("data").getString("result"))
            // The camera's attendee id appears both in the JSON body and as the message's sender.
            assertEquals(chime.attendeeId(), json.getString("attendeeId"))
            assertEquals(chime.attendeeId(), reply.senderAttendeeId)
            // Answering the command also switches WebRtc into remote pointer mode.
            assertTrue(webRtc.mIsRemotePointerMode)
            console.audioVideo.stop()

            // Frames handed to the meeting's video source as the live view does, with the camera
            // stopped: VGA, then portrait full HD, larger than any frame sent before.
            UVCCameraHelper.getInstance().stopPreview()
            val source = chime.chimeLocalVideoSource!!
            // The count is taken after the camera's preview has stopped, so only the four frames
            // below can raise it.
            val sent = meeting.framesSent
            // 640 x 480 x 3 / 2 = 460,800 bytes, the size of a YUV 4:2:0 frame at VGA.
            source.startProductFrames(ByteArray(640 * 480 * 3 / 2), 640, 480, 0)
            // 1080 x 1920 x 3 / 2 = 3,110,400 bytes each, larger than any earlier frame, so the
            // source must take a bigger frame than before.
            for (i in 0 until 3) source.startProductFrames(ByteArray(1080 * 1920 * 3 / 2), 1080, 1920, 0)
            // 1 + 3 = 4 frames handed over, and each one must be sent.
            assertEquals(sent + 4, meeting.framesSent)
            // The last frame keeps its portrait height of 1920, not turned to 1080.
            assertEquals(1920, meeting.lastFrame!!.height)
        } finally {
            // The activity is closed first, then WebRtc is finalized and SFU mode is reset, so a
            // later test starts from non-SFU.
            liveView.close()
            webRtc.finalize()
            webRtc.setSfuMode(false)
            UVCCameraHelper.getInstance().release()
            cloud.stop()
        }
    }
}
