/*
 * Receives push messages and turns each into either a local broadcast for LiveViewActivity or a
 * system notification that opens it; onMessageReceived picks the path. Both paths read the channel
 * name from the data key live_support_channel_name and the text from the notification body, and
 * drop the message when a required value is missing. The notification path creates or updates one
 * high-importance channel and posts under one fixed id. onNewToken hands each refreshed token to
 * sendRegistrationToServer.
 */
package com.dordeza.UVCCameraXacti.application

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.view.LiveViewActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val DEBUG: Boolean = false
        private const val TAG: String = "MyFirebaseMessagingService"

        private const val CHANNEL_TAG = "live_support_channel_name="

    }


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.isNotEmpty()) {

        } else {
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {

        }

        if("L30" == "MDM") {
            sendToActivity(remoteMessage)
        } else {
            sendNotification(remoteMessage)
        }
    }

    private fun sendToActivity(remoteMessage: RemoteMessage){
        val channelName : String? = remoteMessage.data["live_support_channel_name"]

        // channelName 이 없으면 아무 동작도 하지 않는다.
        if (channelName == null) return

        // notification 이 없을 경우 빈 문자열을 사용한다.
        val messageData = remoteMessage.notification?.body ?: ""

        // Sent through LocalBroadcastManager, so only receivers in this process registered for the
        // CLOUD_NOTIFY action get it; the extra key here is channelName, not the key the
        // notification intent uses.
        val intent = Intent(this, LiveViewActivity::class.java).apply {
            action = "CLOUD_NOTIFY"
            flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            putExtra("channelName", channelName)
            putExtra("messageData", messageData)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun onNewToken(token:String) {

        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String) {
    }

    private fun sendNotification(remoteMessage: RemoteMessage){
        val messageBody = remoteMessage.notification?.body
        val channelName : String? = remoteMessage.data["live_support_channel_name"]

        // Both values are required: the body serves as the channel name and the text, and the
        // channel name goes into the launch intent.
        if (messageBody == null || channelName == null) return
        val channelId : String = "xactiviewerpro_notification_channel"

        // Calling createNotificationChannel again with the same id updates the name and
        // description but not the importance, so each message renames the one channel to its body.
        val channel = NotificationChannel(
            channelId,
            messageBody,
            NotificationManager.IMPORTANCE_HIGH)
        channel.enableLights(true)
        channel.lightColor = Color.RED
        channel.enableVibration(true)
        channel.description = "webRTC_push_notify"

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)

        // With SINGLE_TOP and CLEAR_TOP, an existing LiveViewActivity is brought to the top and
        // gets the intent through onNewIntent instead of a new instance being created.
        val intent = Intent(this, LiveViewActivity::class.java).also { launchIntent ->
            launchIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            launchIntent.putExtra("live_support_channel_name", channelName)
        }

        // Request code 0 and an equal intent reuse the same PendingIntent; FLAG_UPDATE_CURRENT
        // swaps in the latest channel name, and FLAG_ONE_SHOT lets it fire once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT)

        val notificationBuilder =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(messageBody)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .build()


        // Fixed id 0 means a new message replaces the previous notification instead of adding
        // another.
        notificationManager.notify(0, notificationBuilder)
    }
}
