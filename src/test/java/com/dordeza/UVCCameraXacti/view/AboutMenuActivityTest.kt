/*
 * Starts a CloudServer stub around each test and opens AboutMenuActivity. It clicks the licence
 * row and captures the intent that click started. It then launches LicenseActivity with that same
 * intent and checks the URL its WebView last loaded.
 */
package com.dordeza.UVCCameraXacti.view

import android.view.View
import android.webkit.WebView
import com.dordeza.UVCCameraXacti.R
import com.dordeza.stub.CloudServer
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The licence row of the about menu opens the licence page with the bundled licences. */
@RunWith(RobolectricTestRunner::class)
class AboutMenuActivityTest {

    private lateinit var server: CloudServer

    @Before
    fun startCloud() {
        server = CloudServer(File("stubs/cloud-data"), Files.createTempDirectory("store").toFile()).start()
        server.pointAppHere()
    }

    @After
    fun stopCloud() = server.stop()

    @Test
    fun licenceRowShowsTheBundledLicences() {
        // use closes the controller when the block ends, after the started intent has been taken
        // from the shadow.
        val next = Robolectric.buildActivity(AboutMenuActivity::class.java).setup().use { c ->
            c.get().findViewById<View>(R.id.layout_license).performClick()
            shadowOf(c.get()).nextStartedActivity
        }
        // Launching with the captured intent means any extras the about screen adds reach the
        // licence screen.
        Robolectric.buildActivity(LicenseActivity::class.java, next).setup().use { c ->
            val webView = c.get().findViewById<WebView>(R.id.webView)
            assertEquals("file:///android_asset/licenses.html", shadowOf(webView).lastLoadedUrl)
        }
    }
}
