package com.dordeza.UVCCameraXacti.view

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.StartTest
import com.dordeza.UVCCameraXacti.data.LoginDataSource
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.ui.waitFor
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.stub.CloudServer
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.jiangdg.usbcamera.UVCCameraHelper
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/** RTMP live streaming from the live view of the wired camera to nginx's RTMP module on loopback. */
@RunWith(RobolectricTestRunner::class)
class LiveViewStreamingTest {

    private val app = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var dir: File
    private lateinit var nginx: Process
    private var port = 0

    @Before
    fun startServer() {
        dir = Files.createTempDirectory("rtmp").toFile()
        port = ServerSocket(0).use { it.localPort }
        File(dir, "nginx.conf").writeText("daemon off;\nmaster_process off;\npid $dir/nginx.pid;\nerror_log $dir/error.log info;\n" +
            "load_module /usr/lib/nginx/modules/ngx_rtmp_module.so;\nevents { worker_connections 16; }\n" +
            "rtmp { access_log off; server { listen 127.0.0.1:$port; application live { live on; record all; record_path $dir; } } }\n")
        nginx = ProcessBuilder("/usr/sbin/nginx", "-p", dir.path, "-e", "$dir/error.log", "-c", "$dir/nginx.conf")
            .redirectErrorStream(true).redirectOutput(File(dir, "out.log")).start()
        assertTrue(waitFor { runCatching { Socket("127.0.0.1", port).close() }.isSuccess })
        // the phone is online
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    @After
    fun stop() {
        UVCCameraHelper.getInstance().release()
        nginx.destroy()
        nginx.waitFor()
        dir.deleteRecursively()
    }

    /** Turns RTMP streaming on and opens the live view of the wired camera once its picture shows. */
    private fun liveViewStreamingToTheServer(): ActivityController<LiveViewActivity> {
        // the phone's H.264 and AAC encoders, as the start gives them
        StartTest.givePhoneEncoder()
        // RTMP streaming on, with the server's address and stream key, as the app settings store them
        app.getSharedPreferences("appsettings", Context.MODE_PRIVATE).edit().putBoolean("RtmpStreaming", true)
            .putString("rtmpStreamUrl", "rtmp://127.0.0.1:$port/live").putString("rtmpStreamKey", "cam").commit()
        val controller = Robolectric.buildActivity(LiveViewActivity::class.java,
            Intent(app, LiveViewActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup()
        assertTrue(waitFor { UVCCameraHelper.getInstance().isCameraOpened && controller.get().binding.layoutWaitDialog.visibility != View.VISIBLE })
        return controller
    }

    @Test
    fun theLiveButtonStreamsTheCameraToTheServer() {
        // the user has logged in, and the cloud allows the user RTMP streaming
        val data = File(dir, "cloud-data")
        File("stubs/cloud-data").copyRecursively(data)
        val cloud = JsonParser.parseString(File(data, "cloud.json").readText()).asJsonObject
        cloud.getAsJsonArray("users")[0].asJsonObject.addProperty("is_allow_rtmp", true)
        File(data, "cloud.json").writeText(cloud.toString())
        val server = CloudServer(data, File(dir, "store")).start()
        server.pointAppHere()
        val login = LoginDataSource().login("user@example.com", "password") as Result.Success
        EncryptedSharedManager.create(app).edit().putString("token", Gson().toJson(login.data)).commit()
        liveViewStreamingToTheServer().use { controller ->
            val activity = controller.get()
            activity.binding.rtmpCtlBtn.performClick()
            // the server records what it receives of the stream: H.264 that decodes, and the camera
            // microphone's sound in AAC
            assertTrue(waitFor { File(dir, "cam.flv").length() > 1000 })
            val streams = Regex("aac,[1-9][0-9]* h264,[1-9][0-9]*")
            var decoded = ""
            waitFor(200) {
                val probe = ProcessBuilder("ffprobe", "-v", "error", "-count_frames",
                    "-show_entries", "stream=codec_name,nb_read_frames", "-of", "csv=p=0", "$dir/cam.flv").start()
                decoded = probe.inputStream.bufferedReader().readText().trim().lines().sorted().joinToString(" ")
                streams.matches(decoded)
            }
            assertTrue(decoded, streams.matches(decoded))
        }
        server.stop()
    }

    @Test
    fun theLiveButtonWithoutLoginSendsNothingAndSaysSo() {
        // RTMP streaming on, but the user has not logged in
        liveViewStreamingToTheServer().use { controller ->
            val activity = controller.get()
            activity.binding.rtmpCtlBtn.performClick()
            // the user is told the live connection failed, and the server receives no stream
            assertEquals(activity.getString(R.string.liveview_dialog_msg_live_connection_error), ShadowToast.getTextOfLatestToast())
            assertFalse(waitFor(300) { File(dir, "cam.flv").exists() })
        }
    }
}
