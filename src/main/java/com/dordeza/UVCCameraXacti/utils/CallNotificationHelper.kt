/*
 * Posts and cancels status notifications for recording, WebRTC live and VOD sessions. Constructing
 * the helper registers the notification channel first, so later notify calls have a channel to
 * post to. Every show or hide call goes through controlNotifyStates, which updates that feature's
 * entry in notifyStates and returns a notification id: 12 for recording, 13 for WebRTC and 14 for
 * VOD. It returns 11 when the state did not change. Because a feature's active and error statuses
 * share one id, an error notice replaces the active one in the shade.
 */
package com.dordeza.UVCCameraXacti.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.view.LiveViewActivity

class CallNotificationHelper(private val context: Context) {
    private val TAG = "NotificationHelper"

    private lateinit var notificationChannel: NotificationChannel

    private val CHANNEL_ID = "recording_channel"
    private val CHANNEL_NAME = "Recording Channel"
    private val NOTIFICATION_ID = 1

    private var DEBUG = false

    /**
     * The lazy lookup is first used inside init, through createNotificationChannel.
     */
    private val notificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
    /**
     * This public state decides which ids are returned, so replacing or resetting it changes
     * whether the next show call posts anything.
     */
    var notifyStates = NotifyStates()



    init {
        createNotificationChannel()
    }

    /**
     * ON is set by an active status and OFF by an error status. HIDDEN is set by a hide call on an
     * active status, and NONE is the mode that showRecordingNotification passes.
     */
    enum class IsNotify {
        HIDDEN, /**隱藏狀態*/
        ON, /**是否正在訂閱*/
        OFF, /**錯誤狀態*/
        NONE /**未使用*/
    }

    /**
     * All three features start HIDDEN.
     */
    data class NotifyStates(
        var rec: IsNotify = IsNotify.HIDDEN, var webrtc: IsNotify = IsNotify.HIDDEN, var vod: IsNotify = IsNotify.HIDDEN
    ) {
        /**
         * An OFF (error) entry counts as not hidden, so this returns false after any error notice
         * until that state is changed.
         */
        fun allNotifyHidden(): Boolean {
            return this.rec == IsNotify.HIDDEN && this.webrtc == IsNotify.HIDDEN && this.vod == IsNotify.HIDDEN
        }
    }

    /**
     * Registers the channel with default importance, lights and vibration. Its id must match the
     * id given to NotificationCompat.Builder below.
     */
    private fun createNotificationChannel() {
        val channelId = "xactiviewerpro_notification_channel"
        notificationChannel = NotificationChannel(channelId, "XactiViewerPro notification", NotificationManager.IMPORTANCE_DEFAULT)
        notificationChannel.enableLights(true)
        notificationChannel.enableVibration(true)
        notificationChannel.description = "XactiViewerPro notify"
        notificationManager.createNotificationChannel(notificationChannel)
    }

    /**
     * Each status maps to a title and a message string resource, and Unnotification maps to -1 for
     * both.
     */
    enum class Status {
        Unnotification,
        Recording,     /**錄影中*/
        LiveWebRtc,    /**連接WEBRTC*/
        LiveVOD,       /**連接WEBRTC&VOD*/
        RcordError,    /**錄影錯誤*/
        WebRtcError,   /**連接WEBRTC錯誤*/
        VODError       /**連接VOD錯誤*/
        ;

        fun toNotifyTitleId(): Int {
            return when (this) {
                Unnotification -> -1
                Recording -> R.string.liveview_dialog_title_mov_live
                LiveWebRtc -> R.string.liveview_dialog_push_webrtc_connect_title
                LiveVOD -> R.string.liveview_dialog_push_liveandvod_connect_title
                RcordError -> R.string.liveview_dialog_title_mov_nomal
                WebRtcError -> R.string.liveview_dialog_push_webrtc_disconnect_title
                VODError -> R.string.liveview_dialog_push_liveandvod_disconnect_title
            }
        }

        /**
         * WebRtcError and VODError share the disconnect message, and showRecordingNotification
         * relies on that text to make both of them non-tappable.
         */
        fun toNotifyMessageId(): Int {
            return when (this) {
                Unnotification -> -1
                Recording -> R.string.liveview_dialog_notify_moving
                LiveWebRtc, LiveVOD -> R.string.liveview_dialog_notify_live_connected
                RcordError -> R.string.liveview_dialog_title_mov_err_other
                WebRtcError, VODError -> R.string.liveview_dialog_push_webrtc_disconnect
            }
        }
    }


    fun showRecordingNotification(notifyStatus: Status) {
        val notifyTitle = context.getString(notifyStatus.toNotifyTitleId())
        val notifyString = context.getString(notifyStatus.toNotifyMessageId())
        // Passing NONE means an active status sets its feature to ON and an error status sets it
        // to OFF.
        val notifyType = controlNotifyStates(notifyStatus, IsNotify.NONE)
        if (DEBUG) {
            LogUtil.i(TAG, "showRecordingNotification " + notifyType + " : " + notifyTitle + " - " + notifyString)
        }

        // An id of 11 means the feature was already in the requested state, so a repeated status
        // posts nothing.
        if (notifyType != 11) {
            val notificationIntent = Intent(context, LiveViewActivity::class.java)
            notificationIntent.action = "NOTIFICATON_TAPPED_ACTION"
            notificationIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            // The flag is FLAG_IMMUTABLE on API 34 and above, FLAG_MUTABLE on API 31 to 33, and no
            // flag below 31.
            val flag = if (Build.VERSION.SDK_INT >= 34) {PendingIntent.FLAG_IMMUTABLE}
                       else if (Build.VERSION.SDK_INT >= 31) {PendingIntent.FLAG_MUTABLE}
                       else {0}

            val pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, flag)
            // Disconnect notifications are not tappable
            val contentIntent = if (notifyString == context.getString(R.string.liveview_dialog_push_webrtc_disconnect)) null else pendingIntent

            val notification: Notification = NotificationCompat.Builder(context, "xactiviewerpro_notification_channel")
                .setContentTitle(notifyTitle)
                .setContentText(notifyString)
                .setSmallIcon(R.drawable.ic_launcher_small_old)
                .setSilent(false)
                .setColor(Color.TRANSPARENT)
                .setContentIntent(contentIntent)
                .build()

            // Recording notices (id 12) are suppressed when the recording-stop setting is ON,
            // while ids 13 and 14 are always posted.
            if (notifyType != 12 || SettingManager(context).recordingStopNotification !== SettingManager.RecordingStopNotification.ON) {
                notificationManager.notify(notifyType, notification)
            }
        }
    }

    /**
     * The error branches ignore the mode, so hiding an error status sets that feature to OFF, not
     * HIDDEN. The cancel uses whatever id comes back; for an error status that is 11 when the
     * state was unchanged.
     */
    fun hideRecordingNotification(notifyStatus: Status) {
        val notifyType = controlNotifyStates(notifyStatus, IsNotify.HIDDEN)
        if (DEBUG) {
            LogUtil.i(TAG, "hideRecordingNotification " + notifyType)
        }
        notificationManager.cancel(notifyType)

    }

    /**
     * For example, with rec HIDDEN, showing Recording sets rec to ON and returns 12. Showing it
     * again returns 11. Showing RcordError then sets rec to OFF and returns 12, which replaces the
     * recording notice, and a second RcordError returns 11.
     */
    fun controlNotifyStates(notifyStatus: Status, isNotify: IsNotify): Int {
        when (notifyStatus) {

            Status.Recording -> {
                if (notifyStates.rec != IsNotify.ON || isNotify == IsNotify.HIDDEN) {
                    if (isNotify == IsNotify.HIDDEN) {
                        notifyStates.rec = IsNotify.HIDDEN
                    } else {
                        notifyStates.rec = IsNotify.ON
                    }
                    return 12
                } else {
                    return 11
                }
            }

            Status.LiveWebRtc -> {
                // When showing an active status, any state other than ON counts as a change,
                // including OFF after an error. A hide call always goes through.
                if (notifyStates.webrtc != IsNotify.ON || isNotify == IsNotify.HIDDEN) {   /**  LiveWebRtc與WebRtcError成對，成對是ON與OFF,  */
                    /**LiveVOD與VODError成對*/
                    if (isNotify == IsNotify.HIDDEN) {
                        notifyStates.webrtc = IsNotify.HIDDEN
                    } else
                        notifyStates.webrtc = IsNotify.ON
                    return 13
                } else {
                    return 11
                }
            }

            Status.LiveVOD -> {
                if (notifyStates.vod != IsNotify.ON || isNotify == IsNotify.HIDDEN) {
                    if (isNotify == IsNotify.HIDDEN) {
                        notifyStates.vod = IsNotify.HIDDEN
                    } else
                        notifyStates.vod = IsNotify.ON
                    return 14
                } else {
                    return 11
                }
            }

            Status.RcordError -> {
                if (notifyStates.rec != IsNotify.OFF) {
                    notifyStates.rec = IsNotify.OFF
                    return 12
                } else {
                    return 11
                }
            }

            Status.WebRtcError -> {
                if (notifyStates.webrtc != IsNotify.OFF) {
                    notifyStates.webrtc = IsNotify.OFF
                    return 13
                } else {
                    return 11
                }
            }

            Status.VODError -> {
                if (notifyStates.vod != IsNotify.OFF) {
                    notifyStates.vod = IsNotify.OFF
                    return 14
                } else {
                    return 11
                }
            }

            else -> { // Unnotification
            }
        }
        return 11
    }

    /**
     * Reads a private preferences file and falls back to true when the key is absent. The show and
     * hide methods do not check it, so callers must.
     */
    fun areNotificationsEnabled(): Boolean {
        val sharedPref = context.getSharedPreferences("NotificationSettings", Context.MODE_PRIVATE)
        return sharedPref.getBoolean("notificationsEnabled", true)  // 默认为启用状态
    }
}
