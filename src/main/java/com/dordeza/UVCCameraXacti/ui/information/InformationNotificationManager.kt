/*
 * Posts one Android notification per information notice, titled with the notice's title and
 * showing its message. A tap opens the notice list. The notice's id is the notification id, so
 * posting the same notice again replaces its earlier notification instead of adding another.
 */
package com.dordeza.UVCCameraXacti.ui.information

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.dordeza.UVCCameraXacti.R

object InformationNotificationManager {
    private const val CHANNEL_ID = "information_notify_channel"

    fun showNotification(item: InformationNotifyItem, context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that exists already changes nothing, so this runs on every post.
        notificationManager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.page_title_informations),
                NotificationManager.IMPORTANCE_DEFAULT)
        )

        val intent = Intent(context, InformationNotifyListActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val pendingIntent = PendingIntent.getActivity(context, item.id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(item.title)
            .setContentText(item.message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(item.message))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        notificationManager.notify(item.id, notification)
    }
}
