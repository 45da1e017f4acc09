/*
 * Checks remote live support and Live & VOD from LiveViewActivity against a CloudServer, with a
 * user logged in first. loggedIn starts the server, logs in through LoginDataSource, stores the
 * login data as JSON under "token" in encrypted preferences, and gives the active network internet
 * capability. loggedInWithLiveAndVod first edits a copy of cloud.json so that the first
 * organization allows VOD and the first user holds USE_VOD. The signaling test plays a viewer over
 * a WebSocket to the channel endpoint that the WebRtc singleton holds. It exchanges a
 * base64-wrapped offer, answer and candidates, then talks over the data channel that
 * PeerConnection.remoteDataChannelSink puts on a queue. After each test the WebRtc singleton is
 * finalized, then the wired camera is released and the server stopped.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.data.LoginDataSource
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.ui.waitFor
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc
import com.dordeza.stub.CloudServer
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.jiangdg.usbcamera.UVCCameraHelper
import java.io.File
import java.net.URI
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.function.Consumer
import javax.websocket.ClientEndpointConfig
import javax.websocket.Endpoint
import javax.websocket.EndpointConfig
import javax.websocket.MessageHandler
import javax.websocket.Session
import org.glassfish.tyrus.client.ClientManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.webrtc.DataChannel
import org.webrtc.PeerConnection

/** Remote live support from the live view, the sample user logged in: the camera joins its channel on its own. */
@RunWith(RobolectricTestRunner::class)
class LiveViewRemoteLiveTest {

    /**
     * Each loggedIn call takes a new folder from it as the cloud store; the Live & VOD cases take
     * another for the edited cloud data.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private val app = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Set by loggedIn and read by stop after every test, so every test must call loggedIn, or the
     * teardown throws UninitializedPropertyAccessException.
     */
    private lateinit var cloud: CloudServer

    /** Lets the app's main thread run until the condition holds, with room for the signaling round trips. */
    private fun waitFor(condition: () -> Boolean) = waitFor(1500, condition)

    /**
     * Polls instead of take() because items arrive only after the main looper runs; fails the test
     * if nothing comes within the wait.
     */
    private fun <T> LinkedBlockingQueue<T>.next(): T {
        var item: T? = null
        // poll removes the head, and also stores it before the null check, so the lambda can
        // return true and keep the item.
        assertTrue(waitFor { poll()?.also { item = it } != null })
        return item!!
    }

    private fun loggedIn(data: File = File("stubs/cloud-data")) {
        cloud = CloudServer(data, tmp.newFolder()).start()
        cloud.pointAppHere()
        // The cast throws ClassCastException when the login does not succeed, so the test stops
        // here rather than later.
        val login = LoginDataSource().login("user@example.com", "password") as Result.Success
        EncryptedSharedManager.create(app).edit().putString("token", Gson().toJson(login.data)).commit()
        // the phone is on the internet
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // The capabilities object starts empty and gets only the internet capability, set on the
        // current active network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    @After
    fun stop() {
        // The WebRtc object from getInstance outlives each test's activity; it is finalized first,
        // while the server it talks to still runs.
        WebRtc.getInstance().finalize()
        UVCCameraHelper.getInstance().release()
        cloud.stop()
    }

    @Test
    fun aViewerThroughTheSignalingServiceGetsTheAnswerAndItsCommandAnswered() {
        loggedIn()
        val viewerEnds = LinkedBlockingQueue<DataChannel>()
        // Receives each remote data channel the PeerConnection reports; the queue lets the test
        // wait for it.
        PeerConnection.remoteDataChannelSink = Consumer { viewerEnds.put(it) }
        Robolectric.buildActivity(LiveViewActivity::class.java,
            Intent(app, LiveViewActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup().use {
            val webRtc = WebRtc.getInstance()
            // The camera starts connecting on its own once the live view is set up; only then does
            // a viewer join.
            assertTrue(waitFor { webRtc.status == WebRtc.Status.Connecting })

            // a viewer joins the channel the cloud handed out and sends its offer
            fun viewerConnects(clientId: String): Session {
                // The channel comes from the live support config that WebRtc holds; !! fails the
                // test if none is there yet.
                val channel = webRtc.mLiveSupportConfig!!.channelInfo
                // Only the channel's WSS endpoint is used; first throws when there is none.
                val wss = channel.resourceEndpointList.first { it.protocol == "WSS" }.resourceEndpoint
                val fromCamera = LinkedBlockingQueue<JSONObject>()
                // Tyrus opens a real WebSocket client; each text message from the camera is parsed
                // as JSON and queued in fromCamera.
                val viewer = ClientManager.createClient().connectToServer(object : Endpoint() {
                    override fun onOpen(session: Session, config: EndpointConfig) {
                        session.addMessageHandler(String::class.java, MessageHandler.Whole { fromCamera.put(JSONObject(it)) })
                    }
                }, ClientEndpointConfig.Builder.create().build(),
                    URI("$wss/?X-Amz-ChannelARN=${URLEncoder.encode(channel.channelARN, "UTF-8")}&X-Amz-ClientId=$clientId"))
                // Each message is an envelope of an action and a messagePayload, which is the JSON
                // body base64-encoded without line breaks.
                fun send(action: String, payload: JSONObject) = viewer.basicRemote.sendText(JSONObject().put("action", action)
                    .put("messagePayload", Base64.encodeToString(payload.toString().toByteArray(), Base64.NO_WRAP)).toString())
                // A bundled offer with a receive-only H.264 video section (mid 0) and a data
                // channel section (mid 1); the trailing empty element makes the joined text end
                // with CRLF.
                val offer = listOf("v=0", "o=- 1 2 IN IP4 127.0.0.1", "s=-", "t=0 0", "a=group:BUNDLE 0 1",
                    "m=video 9 UDP/TLS/RTP/SAVPF 104", "c=IN IP4 0.0.0.0", "a=mid:0", "a=recvonly", "a=rtpmap:104 H264/90000",
                    "m=application 9 UDP/DTLS/SCTP webrtc-datachannel", "c=IN IP4 0.0.0.0", "a=mid:1", "a=sctp-port:5000", "")
                send("SDP_OFFER", JSONObject().put("type", "offer").put("sdp", offer.joinToString("\r\n")))

                // the camera answers with its video, then gives its candidate
                val answer = fromCamera.next()
                assertEquals("SDP_ANSWER", answer.getString("messageType"))
                // The payload is base64-decoded with the URL_SAFE flag and parsed, and only its
                // sdp string is kept.
                val sdp = JSONObject(String(Base64.decode(answer.getString("messagePayload"), Base64.URL_SAFE))).getString("sdp")
                // The answer must send video on mid 0 under the given stream and track ids; the
                // sdp is the assertion's message, so a failure shows it.
                assertTrue(sdp, sdp.contains("a=mid:0\r\na=sendonly\r\na=msid:KvsLocalMediaStream KvsVideoTrack"))
                // Only the type of the camera's candidate is checked, not its content.
                assertEquals("ICE_CANDIDATE", fromCamera.next().getString("messageType"))
                // A single loopback host candidate for mid 0 completes the exchange from the
                // viewer's side.
                send("ICE_CANDIDATE", JSONObject().put("sdpMid", "0").put("sdpMLineIndex", 0)
                    .put("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host"))
                // Connected is awaited only after candidates have gone both ways.
                assertTrue(waitFor { webRtc.status == WebRtc.Status.Connected })
                return viewer
            }
            val viewer = viewerConnects("viewer-1")

            // the console's command on the data channel is answered
            val replies = LinkedBlockingQueue<JSONObject>()
            // The viewer's data channel reaches the queue through the sink once the connection is
            // up.
            val dataChannel = viewerEnds.next()
            // Every observer method must be implemented; only onMessage does anything, decoding
            // the buffer as UTF-8 JSON into the replies queue.
            dataChannel.registerObserver(object : DataChannel.Observer {
                override fun onBufferedAmountChange(previousAmount: Long) {}
                override fun onStateChange() {}
                override fun onMessage(buffer: DataChannel.Buffer) {
                    replies.put(JSONObject(Charsets.UTF_8.decode(buffer.data).toString()))
                }
            })
            // The command carries id "5"; the reply must echo that id and report data.result "OK".
            val command = """{"id":"5","type":"command","data":{"command":"start_remote_pointer","param":"on"}}"""
            dataChannel.send(DataChannel.Buffer(ByteBuffer.wrap(command.toByteArray()), false))
            val reply = replies.next()
            assertEquals("5", reply.getString("id"))
            assertEquals("OK", reply.getJSONObject("data").getString("result"))
            // The first viewer leaves before the button is used.
            viewer.close()

            // the button ends the remote live support, pressed again it starts it again: a second viewer connects
            val button = it.get().findViewById<View>(R.id.webrtc_ctl_btn)
            // The first press asks whether to end the session through the DisconnectFragment
            // dialog.
            button.performClick()
            assertTrue(waitFor { it.get().supportFragmentManager.findFragmentByTag("DisconnectFragment")?.let { f -> (f as DialogFragment).dialog } != null })
            val confirm = (it.get().supportFragmentManager.findFragmentByTag("DisconnectFragment") as DialogFragment).dialog!!
            assertEquals("End the remote live support?", confirm.findViewById<TextView>(R.id.message).text.toString())
            confirm.findViewById<View>(R.id.positive_button).performClick()
            // Confirming takes the status to Disconnected, and pressing the same button again
            // returns it to Connecting.
            assertTrue(waitFor { webRtc.status == WebRtc.Status.Disconnected })
            button.performClick()
            assertTrue(waitFor { webRtc.status == WebRtc.Status.Connecting })
            // The second viewer repeats the whole offer, answer and candidate exchange under its
            // own client id.
            val second = viewerConnects("viewer-2")
            // A new data channel reaches the queue and must already be open.
            assertEquals(DataChannel.State.OPEN, viewerEnds.next().state())
            second.close()
        }
        // Cleared after the activity is closed, so later peer connections do not feed this test's
        // queue.
        PeerConnection.remoteDataChannelSink = null
    }

    /** Logged in; the organization allows Live & VOD and the user may use it (the camera has its licence). */
    private fun loggedInWithLiveAndVod() {
        val data = tmp.newFolder()
        File("stubs/cloud-data").copyRecursively(data, true)
        // Edits cloud.json as a JSON tree and writes it back: the first organization gains
        // is_allow_vod_support and the first user's all_permissions gains USE_VOD.
        val json = JsonParser.parseString(File(data, "cloud.json").readText()).asJsonObject
        json.getAsJsonArray("organizations")[0].asJsonObject.addProperty("is_allow_vod_support", true)
        json.getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("all_permissions").add("USE_VOD")
        File(data, "cloud.json").writeText(json.toString())
        // The server then serves this edited copy instead of stubs/cloud-data.
        loggedIn(data)
    }

    @Test
    fun theLiveAndVodSwitchShowsWhenTheOrganizationAllowsIt() {
        loggedInWithLiveAndVod()
        // the live view reads the user's support, then the app settings offer the switch
        Robolectric.buildActivity(LiveViewActivity::class.java,
            Intent(app, LiveViewActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup().use {
            // Leaving Unauthorized shows the live view has read the user's support before the
            // settings screen opens.
            assertTrue(waitFor { WebRtc.getInstance().status != WebRtc.Status.Unauthorized })
        }
        Robolectric.buildActivity(AppSettingMenuActivity::class.java).setup().use {
            // isShown needs the switch and all its ancestors visible; a missing view gives null,
            // which fails the comparison.
            assertTrue(it.get().findViewById<View>(R.id.sw_live_and_vod)?.isShown == true)
        }
    }

    @Test
    fun unpluggingTheCameraBeforeAnyLiveAndVodStreamShowsTheWaitMessage() {
        // (by JUnit's order this case runs first in its process: no recording or stream has started before)
        loggedInWithLiveAndVod()
        // Live & VOD on, without connecting on its own, as its switches in App settings store it
        app.getSharedPreferences("appsettings", Context.MODE_PRIVATE).edit().putBoolean("LiveAndVod", true)
            .putBoolean("RemoteLive", false).putBoolean("AutoConnectAws", false).commit()
        Robolectric.buildActivity(LiveViewActivity::class.java,
            Intent(app, LiveViewActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup().use {
            val activity = it.get()
            // All three must hold together: WebRtc authorized, the wired camera open, and its
            // picture shown in place of the wait message.
            assertTrue(waitFor { WebRtc.getInstance().status == WebRtc.Status.Authorized && UVCCameraHelper.getInstance().isCameraOpened
                && activity.binding.layoutWaitDialog.visibility != View.VISIBLE })
            // the camera is unplugged (its device is closed): the live view waits for it again
            UVCCameraHelper.getInstance().closeCamera()
            // Runs what closing the camera posted to the main thread, so the wait message can be
            // checked right away.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(View.VISIBLE, activity.binding.layoutWaitDialog.visibility)
        }
    }

    @Test
    fun liveAndVodSendsTheCameraVideoToItsStream() {
        loggedInWithLiveAndVod()
        // Live & VOD on (remote live off), as its switch in App settings stores it; the live view connects on its own
        app.getSharedPreferences("appsettings", Context.MODE_PRIVATE).edit().putBoolean("LiveAndVod", true)
            .putBoolean("RemoteLive", false).commit()
        // The file name carries the serial used in the cloud data; deleting it first means the
        // length checked comes from this run only.
        val kept = File(System.getProperty("java.io.tmpdir"), "kinesis-video-stand-in/stream-00P000000001.h264")
        kept.delete()
        Robolectric.buildActivity(LiveViewActivity::class.java,
            Intent(app, LiveViewActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup().use {
            // More than 100 000 bytes shows the stream has been running for a while, not just that
            // it has started.
            assertTrue(waitFor { WebRtc.getInstance().status == WebRtc.Status.Connected && kept.length() > 100_000 })
        }
        // what the producer keeps of the stream is H.264 that decodes
        val probe = ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-show_entries",
            "stream=codec_name,nb_read_frames", "-of", "csv=p=0", kept.path).start()
        // With -count_frames, ffprobe decodes the stream and prints the codec name and the number
        // of frames it read.
        val decoded = probe.inputStream.bufferedReader().readText().trim()
        // The output must be h264 with a frame count of at least one; the raw text is the
        // assertion's message.
        assertTrue(decoded, Regex("h264,[1-9][0-9]*").matches(decoded))
    }
}
