/*
 * Sets the resolution popup's warning from the string resource for the position, or clears it when
 * none. Shows it only for positions 3 to 5.
 */
package com.dordeza.UVCCameraXacti.view

import android.view.View
import com.dordeza.UVCCameraXacti.utils.SettingManager

fun CameraSettingMenuActivity.updateWarningText(position: Int) {
    mPopupBinding.warningTextView.text =
        SettingManager.CameraResolution.warningText(position)?.let { getString(it) }

    if (position == 3 || position == 4 || position == 5) {
        mPopupBinding.warningTextView.visibility = View.VISIBLE
    } else {
        mPopupBinding.warningTextView.visibility = View.GONE
    }
}
