/*
 * Builds MyFirebaseMessagingService under Robolectric and hands it a RemoteMessage that carries a
 * channel name. It then checks that the one posted notification opens LiveViewActivity on that
 * channel.
 */
package com.dordeza.UVCCameraXacti.application

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.dordeza.UVCCameraXacti.view.LiveViewActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {

    /** A support-call push shows a notification that opens the live view on that channel. */
    @Test
    fun pushOpensLiveViewOnItsChannel() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            // The body sits under gcm.n.body here, while AppServicesTest uses
            // gcm.notification.body; the assertions below check only the channel and target, not
            // the text.
            putString("gcm.n.body", "Support call")
            putString("live_support_channel_name", "channel-7")
        }))

        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails if none or more than one notification was posted.
        val notification = shadowOf(manager).allNotifications.single()
        // Unwrapping the PendingIntent checks what a tap would start.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(LiveViewActivity::class.java.name, intent.component!!.className)
        assertEquals("channel-7", intent.getStringExtra("live_support_channel_name"))
    }
}
