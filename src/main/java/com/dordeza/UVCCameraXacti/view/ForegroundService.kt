/*
 * Runs as a foreground service with one ongoing notification, posted as soon as the service is
 * created. onCreate first registers the notification channel, then builds a notification on it
 * whose tap opens this app's system details settings page, and finally calls startForeground.
 * Binding is refused, so the service lives only through start and stop calls.
 */
package com.dordeza.UVCCameraXacti.view

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.NotificationManager.IMPORTANCE_DEFAULT
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.IBinder
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.utils.LogUtil

class ForegroundService: Service() {
    private val TAG = "ForegroundService"
    private var DEBUG = false

    /**
     * Looked up lazily on first use, which is the channel registration during onCreate.
     */
    private val notificationManager by lazy {
        applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    //Xactiviewerpro notify
    companion object {
        /**
         * The channel name and description are what users see in system notification settings.
         */
        const val NOTIFY_PRO = "XactiViewerPro notification"
        const val CHANNEL_ID_PRO = "xactiviewerpro_notification_channel"
        const val DESC_PRO = "XactiViewerPro notify"
        const val NOTIFY_MDM = "XactiViewerPro MDM notification"
        const val CHANNEL_ID_MDM = "xactiviewerpro_mdm_notification_channel"
        const val DESC_MDM = "XactiViewerPro MDM notify"

        //Xactiviewer notify
        const val NOTIFY = "XactiViewer notification"
        const val CHANNEL_ID = "xactiviewer_notification_channel"
        const val DESC = "XactiViewer notify"

        const val NOTIFICATION_ID_NORMAL = 11
        const val NOTIFICATION_ID_REC = 12
        const val NOTIFICATION_ID_WEBRTC = 13
        const val NOTIFICATION_ID_VOD = 14
        /**
         * The id passed to startForeground; posting another notification with this id replaces the
         * foreground one.
         */
        const val NOTIFICATION_ID = 10
        const val NOTIFICATION_ID_INFO = 100
    }

    /**
     * Assigned in createNotificationChannel, which onCreate calls before anything reads it.
     */
    private lateinit var notificationChannel: NotificationChannel
    override fun onCreate() {
        super.onCreate()
        if (DEBUG) LogUtil.d(TAG, "Service is started")
        // Must come first, because the notification below posts to CHANNEL_ID_PRO and a
        // notification on an unregistered channel is not shown.
        createNotificationChannel()
        //XactiviewerPro
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri: Uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        // Request code 0 with an immutable intent, so the settings target cannot be changed by
        // whoever receives it.
        val pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(this, CHANNEL_ID_PRO)
            .setContentTitle(getString(R.string.liveview_foreground_notify_title))
            .setContentText(getString(R.string.liveview_foreground_notify_message))
            .setSmallIcon(R.drawable.ic_launcher_small_old)
            .setSilent(false)
            .setColor(0)
            .setContentIntent(pending)
            .build()
        startForeground(NOTIFICATION_ID, notification)
    }

    private fun createNotificationChannel(){
        //XactiViewerPro
        notificationChannel = NotificationChannel(CHANNEL_ID_PRO, NOTIFY_PRO, IMPORTANCE_DEFAULT)
        notificationChannel.enableLights(true)
        notificationChannel.lightColor = Color.RED
        notificationChannel.enableVibration(true)
        notificationChannel.description = DESC_PRO
        notificationManager.createNotificationChannel(notificationChannel)
    }

    override fun onDestroy() {
        LogUtil.i(TAG, "onDestroy")
        super.onDestroy()
    }
    /**
     * Returning null means bindService callers never get a connection.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
