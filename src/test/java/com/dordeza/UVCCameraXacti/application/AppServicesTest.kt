/*
 * Builds RestartActivity, ForegroundService and MyFirebaseMessagingService under Robolectric and
 * checks their effects through shadows. The checks cover killed process ids, the next started
 * activity, the foreground notification, and posted notifications with their pending intents. The
 * tests share the application context. manager and notifications are getters, so each read looks
 * the service up again.
 */
package com.dordeza.UVCCameraXacti.application

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.view.ForegroundService
import com.dordeza.UVCCameraXacti.view.LiveViewActivity
import com.dordeza.UVCCameraXacti.view.RestartActivity
import com.dordeza.UVCCameraXacti.view.SplashActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

/** Restart of the app, the foreground notification and push messages. */
@RunWith(RobolectricTestRunner::class)
class AppServicesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Getters rather than stored values, so the service is fetched only when a test reads it.
     */
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications get() = shadowOf(manager)

    @Test
    fun restartKillsTheOldProcessAndStartsTheSplashWithTheChannel() {
        // The pid is changed between createIntent and create to tell the two kills apart. 4321 is
        // current when the intent is made, and 1234 when RestartActivity runs; both must be
        // killed.
        ShadowProcess.setPid(4321)
        val intent = RestartActivity.createIntent(app).putExtra("live_support_channel_name", "channel-1")
        ShadowProcess.setPid(1234)
        Robolectric.buildActivity(RestartActivity::class.java, intent).create()
        assertTrue(ShadowProcess.wasKilled(4321))
        assertTrue(ShadowProcess.wasKilled(1234))
        // The channel name given to the restart intent must reach the splash, together with
        // is_restart_app set to true.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, started.component!!.className)
        assertEquals("channel-1", started.getStringExtra("live_support_channel_name"))
        assertTrue(started.getBooleanExtra("is_restart_app", false))
        // Masking flags with FLAG_ACTIVITY_NEW_TASK tests that one bit, whatever other flags are
        // set.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun theForegroundServicePostsItsNotification() {
        // Only create() is called, so the foreground notification must be posted during onCreate.
        val service = Robolectric.buildService(ForegroundService::class.java).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(ForegroundService.NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
        assertEquals(ForegroundService.CHANNEL_ID_PRO, notification.channelId)
        assertEquals(app.getString(R.string.liveview_foreground_notify_title),
            shadowOf(notification).contentTitle)
        // The channel must also be registered with the NotificationManager, with NOTIFY_PRO as its
        // name.
        assertEquals(ForegroundService.NOTIFY_PRO, manager.getNotificationChannel(ForegroundService.CHANNEL_ID_PRO).name)
    }

    @Test
    fun aPushMessageIsShownAndOpensTheLiveViewOnItsChannel() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The message is built straight from a Bundle; the body and live_support_channel_name are
        // what the service turns into the notification.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.notification.body", "Support requested")
            putString("live_support_channel_name", "channel-7")
        }))
        // single() fails unless exactly one notification was posted.
        val notification = notifications.allNotifications.single()
        assertEquals("Support requested", shadowOf(notification).contentText)
        // savedIntent is the Intent inside the PendingIntent, which is what a tap on the
        // notification would start.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(LiveViewActivity::class.java.name, open.component!!.className)
        assertEquals("channel-7", open.getStringExtra("live_support_channel_name"))
    }

    @Test
    fun aPushMessageWithoutChannelIsDropped() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.notification.body", "Hello")
        }))
        // Without live_support_channel_name nothing is posted at all, not even the body text.
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
