/*
 * Checks SettingManager persistence and parsing. Values set through one instance, by property or
 * by setter, must be read back by a fresh instance on the same Robolectric application context.
 * The raw appsettings preferences file must hold the enums' value fields under fixed keys. A
 * second test checks how CameraApWirelessBand.fromString maps the camera's band strings.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingManagerTest {

    /** Choices saved through one SettingManager come back from a new one, under the keys other screens read. */
    @Test
    fun enumsSurviveSaveAndReload() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        SettingManager(context).apply {
            smartPhoneInput = SettingManager.SmartPhoneInput.SMARTPHONE_FRONT
            isPrivacyMask = SettingManager.IsPrivacyMask.ON
            privacyMaskTarget = SettingManager.PrivacyMaskTarget.BACKGROUND
            faceMaskStyle = SettingManager.FaceMaskStyle.LIGHT_GREEN
            // Chosen from a yaw value; the enum picked for -16 is LEFT_15, as checked after
            // reload.
            gazeCorrection = SettingManager.GazeCorrection.fromYaw(-16)
            setSafeMode(SettingManager.SafeMode.ON)
            setQrCodeMode(SettingManager.IsQrCodeMode.ON)
        }
        // A new instance on the same context, so the values must come from storage rather than
        // from fields of the first one.
        val reloaded = SettingManager(context)
        assertEquals(SettingManager.SmartPhoneInput.SMARTPHONE_FRONT, reloaded.smartPhoneInput)
        assertTrue(reloaded.isPhoneMode())
        assertEquals(SettingManager.IsPrivacyMask.ON, reloaded.isPrivacyMask)
        assertEquals(SettingManager.PrivacyMaskTarget.BACKGROUND, reloaded.privacyMaskTarget)
        assertEquals(SettingManager.FaceMaskStyle.LIGHT_GREEN, reloaded.faceMaskStyle)
        assertEquals(SettingManager.GazeCorrection.LEFT_15, reloaded.gazeCorrection)
        assertEquals(SettingManager.SafeMode.ON, reloaded.getSafeMode())
        // isQrCodeMode is a wrapper, so the boolean is read through .value.
        assertTrue(reloaded.isQrCodeMode.value)
        val prefs = context.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
        // Reads the file directly to pin the key names and to check that each enum is stored as
        // its value Int. The -1 default makes a missing key fail.
        assertEquals(SettingManager.SafeMode.ON.value, prefs.getInt("safe_mode", -1))
        assertEquals(SettingManager.SmartPhoneInput.SMARTPHONE_FRONT.value, prefs.getInt("smartphone_mode", -1))
    }

    /** The wired camera reads the AP band back as one digit ("2" or "5") as well as the full code. */
    @Test
    fun apWirelessBandFromTheCamerasReading() {
        // Both the one-digit form and the two-digit code give the 2.4 GHz entry.
        assertEquals(SettingManager.CameraApWirelessBand.AP_24GHZ_AUTO, SettingManager.CameraApWirelessBand.fromString("2"))
        assertEquals(SettingManager.CameraApWirelessBand.AP_24GHZ_AUTO, SettingManager.CameraApWirelessBand.fromString("24"))
        assertEquals(SettingManager.CameraApWirelessBand.AP_5GHZ_AUTO, SettingManager.CameraApWirelessBand.fromString("5"))
    }
}
