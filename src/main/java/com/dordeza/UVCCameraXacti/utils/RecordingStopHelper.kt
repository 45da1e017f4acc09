/*
 * Turns a recording-stop reason given by name into user feedback. handleRecordingStop maps the
 * name to a RecordingStopReason and turns off WebRtc audio mode when the reason is a
 * disconnection. It then builds a title and a message from string resources and passes them to
 * showNotification. showNotification creates a high-importance channel the first time it is needed
 * and posts the notification. The dialog callback runs only for reasons that also post a
 * notification, and it receives the same message text.
 */
package com.dordeza.UVCCameraXacti.utils

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc

object RecordingStopHelper {

    data class RecordingNotificationInfo(
        val id: Int,
        val title: String,
        val message: String
    )

    /**
     * showDialogMessage has effect only when showNotification is true, and isWarning selects the
     * warning title. NORMAL_END shows nothing, while FORCE_END posts a notification but shows no
     * dialog.
     */
    enum class RecordingStopReason(
        val showNotification: Boolean,
        val showDialogMessage: Boolean,
        val messageId: Int,
        val isWarning: Boolean = false
    ) {
        NORMAL_END(false, false, R.string.liveview_dialog_title_mov_err_other),
        LOW_BATTERY(true, true, R.string.liveview_dialog_title_mov_err_stop_low_battery),
        LOW_CAPACITY(true, true, R.string.liveview_dialog_title_mov_err_stop_low_capacity),
        RECTIME_LIMIT(true, true, R.string.liveview_dialog_title_mov_err_stop_rectime_limit),
        BG_END(true, true, R.string.liveview_dialog_title_mov_err_stop_bg_end),
        DISCON_END(true, true, R.string.liveview_dialog_title_mov_err_stop_discon_end),
        HEAT_MODE(true, true, R.string.liveview_dialog_title_mov_err_stop_heat_mode),
        SAFE_IN(true, true, R.string.liveview_dialog_title_mov_err_stop_safemode_start),
        SAFE_OUT(true, true, R.string.liveview_dialog_title_mov_err_stop_safemode_end),
        FORCE_END(true, false, R.string.liveview_dialog_title_mov_err_stop_force_end),
        ERROR(true, true, R.string.liveview_dialog_title_mov_err_stop_error),
        LOW_BATTERY_WARNING(true, true, R.string.liveview_dialog_title_mov_err_warning_low_battery, isWarning = true)
    }

    /**
     * Keyed by constant name, so the reason string must match exactly, case included, such as
     * "LOW_BATTERY".
     */
    private val reasonMap = RecordingStopReason.values().associateBy { it.name }

    @JvmStatic
    fun handleRecordingStop(
        reason: String,
        context: Context,
        onShowDialog: (String) -> Unit
    ) {
        // An unrecognized reason throws to the caller before any notification or audio change.
        val enumValue = reasonMap[reason] ?: throw IllegalArgumentException("Unknown reason: $reason")

        if (enumValue == RecordingStopReason.DISCON_END) {
            WebRtc.getInstance().setAudioMode(false)
        }

        if (enumValue.showNotification) {
            val message = context.getString(enumValue.messageId)
            // An enum's hashCode is its identity hash, so the ID stays stable only within one
            // process. A repeated reason replaces its own earlier notification.
            val notificationId = enumValue.hashCode()
            val titleResId = if (enumValue.isWarning) {
                R.string.liveview_dialog_title_mov_warning
            } else {
                R.string.liveview_dialog_title_mov_nomal
            }

            val info = RecordingNotificationInfo(
                id = notificationId,
                title = context.getString(titleResId),
                message = message
            )
            showNotification(info, context)
            if (enumValue.showDialogMessage) {
                onShowDialog(message)
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun showNotification(recordingInfo: RecordingNotificationInfo, context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        Uri.parse("android.resource://com.example.myapp/raw/notification_sound")
        val vibrationPattern = longArrayOf(0, 1000, 500, 1000, 500, 1000)
        val channelId = "custom_channel_id"

        // The channel is created only if it does not exist yet. Android ignores later changes to
        // an existing channel's lights or vibration, so editing them here does not affect devices
        // where the channel already exists.
        var notificationChannel = notificationManager.getNotificationChannel(channelId)
        if (notificationChannel == null) {
            notificationChannel = NotificationChannel(channelId, "Information Notifications", NotificationManager.IMPORTANCE_HIGH).apply {
                enableLights(true)
                lightColor = Color.RED
                enableVibration(true)
                setVibrationPattern(vibrationPattern)
                description = "Information_notify"
            }
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // On Android 8 and later, the channel's settings control sound, vibration and importance;
        // the defaults, priority and vibrate calls apply on earlier versions. Auto-cancel
        // dismisses the notification when it is tapped.
        @Suppress("DEPRECATION") val notification = NotificationCompat.Builder(context, channelId)
            .setContentTitle(recordingInfo.title)
            .setContentText(recordingInfo.message)
            .setSmallIcon(R.drawable.ic_launcher_small_old)
            .setSilent(false)
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_SOUND)
            .setPriority(Notification.PRIORITY_MAX)
            .setVibrate(vibrationPattern)
            .setColor(Color.TRANSPARENT)
            .build()

        // Posts the notification with the reason's hash ID offset by 100.
        notificationManager.notify(100 + recordingInfo.id, notification)
    }
}
