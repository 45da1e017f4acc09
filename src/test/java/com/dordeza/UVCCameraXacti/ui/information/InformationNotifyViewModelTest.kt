/*
 * Runs the notice view model against a CloudServer with canned data, with the active network
 * marked as having internet. It fetches notices, then checks the unseen count, the single row
 * stored through the repository and the posted notification. It then marks everything shown and
 * polls the stored row until its seen flag is set.
 */
package com.dordeza.UVCCameraXacti.ui.information

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.ui.await
import com.dordeza.stub.CloudServer
import java.io.File
import java.nio.file.Files
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The notice feed is fetched from the stand-in cloud, stored in Room, counted as unseen and
 * announced; showing the list marks the stored notices as seen.
 */
@RunWith(RobolectricTestRunner::class)
class InformationNotifyViewModelTest {
    private lateinit var server: CloudServer

    @Before
    fun startServer() {
        server = CloudServer(File("stubs/cloud-data"), Files.createTempDirectory("store").toFile()).start()
        server.pointAppHere()
    }

    @After
    fun stopServer() = server.stop()

    /** Room refuses the main thread, which is the test's thread under Robolectric. */
    private fun stored(repository: InformationNotifyRepository): List<InformationNotifyItem> {
        var items: List<InformationNotifyItem> = emptyList()
        // join waits for the query and makes the items it assigned visible to the calling thread.
        thread { items = repository.getAllItemFromDb() }.join()
        return items
    }

    @Test
    fun storesFetchedNoticesAndCountsTheUnseen() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The phone is online: its active network reaches the internet.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val repository = XacApplication.informationRepository
        val viewModel = InformationNotifyViewModelFactory(repository).create(InformationNotifyViewModel::class.java)

        viewModel.updateInfoFromNetworkFirst(context, "1.12.17.501pro")

        // await runs the main looper until the count is published; one stored notice gives one
        // unseen.
        assertEquals(1, viewModel.unShowedNum.await())
        val item = stored(repository).single()
        assertEquals("0001", item.hash)
        assertEquals("Welcome", item.title)
        assertFalse(item.isShow)
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Welcome", notification.extras.getString(Notification.EXTRA_TITLE))

        viewModel.showedAllList()
        // The count is read without waiting, so it must be 0 as soon as showedAllList returns. The
        // stored flag may be written later and is polled for about two seconds.
        assertEquals(0, viewModel.unShowedNum.value)
        repeat(200) {
            // return leaves the test itself, because the lambda passed to repeat is inlined.
            if (stored(repository).single().isShow) return
            Thread.sleep(10)
        }
        throw AssertionError("the notice was not marked as seen")
    }
}
