/*
 * Drives the privacy-mask screens under Robolectric. One test picks the second entry in the target
 * popup, checks that SettingManager now holds BACKGROUND, confirms the name dialog, and expects
 * the registration screen to start with a name made of eight digits, an underscore and six digits.
 * The other test selects the rear phone camera and calls registerTarget, which drags a rectangle
 * over the overlay, presses Register and confirms each time. The repository must then hold "Target
 * 1". pressOk and touch are small helpers for dialog buttons and raw touch events.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask

import android.app.Application
import android.content.Intent
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.utils.SettingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Privacy mask settings and target registration. */
@RunWith(RobolectricTestRunner::class)
class PrivacyMaskScreensTest {
    /**
     * The application context is used both to find the popup and to build SettingManager
     * instances.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun waitFor(condition: () -> Boolean): Boolean = (0 until 1000).any {
        shadowOf(Looper.getMainLooper()).idle()
        condition() || run { Thread.sleep(10); false }
    }

    @Test
    fun choosingABackgroundTargetLeadsToItsRegistration() {
        val screen = Robolectric.buildActivity(PrivacyMaskSettingActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.rlayout_target_select).performClick()
        // The popup opened by the click is found as the application's latest popup window.
        val choices = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.layout_settings_list)
        // Row 1 is clicked with a freshly built view for that position, as a user tap would do.
        choices.performItemClick(choices.adapter.getView(1, null, choices), 1, 1L)
        // A new SettingManager reads the choice back, so the selection must already be stored.
        assertEquals(SettingManager.PrivacyMaskTarget.BACKGROUND, SettingManager(app).privacyMaskTarget)
        screen.findViewById<View>(R.id.btn_target_register).performClick()
        // The idle lets the dialog fragment be added, so findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle()
        pressOk(screen.supportFragmentManager.findFragmentByTag("ConfirmTargetName") as DialogFragment)
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(PrivacyMaskTargetRegistrationActivity::class.java.name, started.component!!.className)
        // The suggested target name is eight digits, an underscore and six digits.
        assertTrue(started.getStringExtra("targetName")!!.matches(Regex("\\d{8}_\\d{6}")))
    }

    @Test
    @Config(qualifiers = "w800dp-h450dp-land") // the screen asks for landscape
    fun aTargetMarkedOnThePhoneCameraPictureIsRegistered() {
        // Set before the screen is built, so registration reads the rear phone camera as input.
        SettingManager(app).smartPhoneInput = SettingManager.SmartPhoneInput.SMARTPHONE_REAR
        // the drag marks the middle of the picture
        val controller = registerTarget(RectF(0.3f, 0.3f, 0.7f, 0.7f))
        // The registered name is the one registerTarget puts in the intent.
        assertTrue(PrivacyMaskTargetRepository.allItems().any { it.targetName == "Target 1" })
        // registerTarget returns the controller still running, so the caller ends its lifecycle.
        controller.pause().stop().destroy() // the phone camera stops
    }
}

/**
 * Clicks positive_button inside the fragment's own Dialog; !! fails if the dialog was not created.
 */
fun pressOk(dialog: DialogFragment) = dialog.dialog!!.findViewById<View>(R.id.positive_button).performClick()

/**
 * Registers "Target 1" on the target registration screen, one view per rectangle: a drag over the
 * camera's picture from (left, top) to (right, bottom), fractions of the screen's overlay, then
 * Register, until the screen confirms it, and OK. Returns the screen.
 */
fun registerTarget(vararg views: RectF): ActivityController<PrivacyMaskTargetRegistrationActivity> {
    // The screen registers under the "targetName" extra, here "Target 1".
    val controller = Robolectric.buildActivity(PrivacyMaskTargetRegistrationActivity::class.java,
        Intent().putExtra("targetName", "Target 1")).setup()
    val screen = controller.get()
    val overlay = screen.findViewById<View>(R.id.overlay)
    views.forEach { view ->
        assertTrue(com.dordeza.UVCCameraXacti.ui.waitFor { overlay.width > 0 && screen.nowBitmap != null })
        // Only a down and an up event are sent, with no move events in between. The rectangle runs
        // from the down point to the up point.
        touch(screen, MotionEvent.ACTION_DOWN, overlay.width * view.left, overlay.height * view.top)
        touch(screen, MotionEvent.ACTION_UP, overlay.width * view.right, overlay.height * view.bottom)
        screen.findViewById<View>(R.id.button_registration).performClick()
        // The tag is spelled as the screen spells it. The wait lasts until the confirmation dialog
        // is added.
        assertTrue(com.dordeza.UVCCameraXacti.ui.waitFor { screen.supportFragmentManager.findFragmentByTag("confirmRegistrationCompleate") != null })
        pressOk(screen.supportFragmentManager.findFragmentByTag("confirmRegistrationCompleate") as DialogFragment)
        // Lets the dismissal run before the next rectangle or before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }
    return controller
}

/**
 * Builds an event whose down and event times are both now, with meta state 0, and hands it
 * straight to the activity's onTouchEvent instead of dispatching it through the views.
 */
private fun touch(screen: PrivacyMaskTargetRegistrationActivity, action: Int, x: Float, y: Float) {
    val now = SystemClock.uptimeMillis()
    screen.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
}
