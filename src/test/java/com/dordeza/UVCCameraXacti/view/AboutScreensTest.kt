/*
 * Each test starts a screen through start, which uses Robolectric's buildActivity().setup(). It
 * then checks what the screen shows, or which activity or system screen it started, read from the
 * shadow's next started intent. asset reads the first line of a bundled text asset, so long texts
 * are compared by prefix. tapMobileSetting finds a row of the mobile device settings list by its
 * title and clicks it. The last test follows that click into DeviceInformationActivity with faked
 * storage statistics.
 */
package com.dordeza.UVCCameraXacti.view

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.Settings
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.ui.deviceInformation.DeviceInformationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

/** About, licences, terms, policy, information page, mobile device settings and device information. */
@RunWith(RobolectricTestRunner::class)
class AboutScreensTest {

    /**
     * setup() takes the activity through create, start and resume. Only the activity is returned;
     * the controller is dropped.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Reads only the first line, which the screens' texts are checked to start with.
     */
    private fun asset(name: String) =
        ApplicationProvider.getApplicationContext<android.content.Context>().assets.open(name).bufferedReader().readLine()

    @Test
    fun aboutShowsTheVersionAndOpensTheLicences() {
        val about = start(AboutMenuActivity::class.java)
        assertEquals("1.12.17.501pro", about.findViewById<TextView>(R.id.version_tv_right).text.toString())
        about.findViewById<android.view.View>(R.id.layout_license).performClick()
        assertEquals(LicenseActivity::class.java.name, shadowOf(about).nextStartedActivity.component!!.className)
    }

    @Test
    fun licencesTermsAndPolicyShowTheirTexts() {
        val licences = start(LicenseActivity::class.java).findViewById<WebView>(R.id.webView)
        assertEquals("file:///android_asset/licenses.html", shadowOf(licences).lastLoadedUrl)
        assertTrue(start(TermsActivity::class.java).findViewById<TextView>(R.id.terms_txt).text.startsWith(asset("Terms.txt")))
        assertTrue(start(PolicyActivity::class.java).findViewById<TextView>(R.id.policy_txt).text.startsWith(asset("Policy.txt")))
    }

    @Test
    fun theInformationPageLoadsTheNoticeLink() {
        val link = "https://info.example/notice/1.html"
        val page = start(InformationActivity::class.java, Intent().putExtra("NotificationLink", link))
        assertEquals(link, shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    /** Taps the row of the mobile device settings list with this title and returns what it started. */
    private fun tapMobileSetting(title: Int): Intent {
        val menu = start(MobileDeviceSettingMenuActivity::class.java)
        val rows = menu.findViewById<ListView>(R.id.layout_settings_list)
        // Rows are Maps with a "title" key; first throws NoSuchElementException when no row has
        // the title.
        val row = (0 until rows.adapter.count).first { (rows.adapter.getItem(it) as Map<*, *>)["title"] == menu.getString(title) }
        // performItemClick is given a row view built from the adapter for that position.
        rows.performItemClick(rows.adapter.getView(row, null, rows), row, row.toLong())
        return shadowOf(menu).nextStartedActivity
    }

    @Test
    fun mobileDeviceSettingsOpenTheSystemScreens() {
        assertEquals(Settings.ACTION_WIFI_SETTINGS, tapMobileSetting(R.string.settings_wifi_setting).action)
        val details = tapMobileSetting(R.string.settings_app_information_setting)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        // The data URI is "package:" followed by the app's package name.
        assertEquals("package:com.dordeza.UVCCameraXacti", details.dataString)
    }

    @Test
    fun deviceInformationShowsTheStorageInUse() {
        // 5 GiB of 4 KiB blocks, 2 GiB of them free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 5 * 262144, 2 * 262144, 2 * 262144)
        val started = tapMobileSetting(R.string.settings_device_information_setting)
        val screen = Robolectric.buildActivity(DeviceInformationActivity::class.java, started).setup().get()
        // 5 GiB total minus 2 GiB available gives 3 used. These numbers are formatted with the
        // same string resource the screen uses, so only the values are compared.
        assertEquals(screen.getString(R.string.settings_storage_content, 3L, 5L),
            screen.findViewById<TextView>(R.id.used_tv_content).text.toString())
    }
}
