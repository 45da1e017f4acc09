package com.dordeza.UVCCameraXacti.utils

import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper.AuthLoginState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AuthLoginStateHelperTest {

    private val tokyo = TimeZone.getTimeZone("Asia/Tokyo")

    private fun loginDaysAgo(days: Int) {
        val cal = Calendar.getInstance(tokyo).apply {
            add(Calendar.DAY_OF_MONTH, -days)
            set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); set(Calendar.SECOND, 0)
        }
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = tokyo }
        settingManager().loginDate = fmt.format(cal.time)
    }

    /** The SettingManager the helper made when first used (one per process, as on a phone). */
    private fun settingManager() = AuthLoginStateHelper::class.java.getDeclaredField("settingManager")
        .apply { isAccessible = true }.get(null) as SettingManager

    /** A login stays valid until 00:00 Tokyo time on the 7th day after its date; no date means expired. */
    @Test
    fun loginExpiresAtMidnightTokyoOnTheSeventhDay() {
        loginDaysAgo(6)
        assertEquals(AuthLoginState.WITHIN_NEXT_SPECIFIED_TIME, AuthLoginStateHelper.currentState)
        loginDaysAgo(7)
        assertEquals(AuthLoginState.AFTER_NEXT_SPECIFIED_TIME, AuthLoginStateHelper.currentState)
        settingManager().loginDate = ""
        assertEquals(AuthLoginState.AFTER_NEXT_SPECIFIED_TIME, AuthLoginStateHelper.currentState)
    }
}
