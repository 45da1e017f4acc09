/*
 * Runs the settings activity's logout, passing false, only when the dialog is confirmed with OK.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.SharedPreferences
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import kotlin.jvm.internal.Ref

class LogoutOkListener(private val activity: SettingActivity, private val sharedPreferences: Ref.ObjectRef<SharedPreferences?>):
    ConfirmDialog.DialogListener {
    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        if (status == ConfirmDialog.ConfirmStatus.OK) {
            // The preferences are read from the shared reference at click time, not when the
            // listener is constructed.
            activity.exeLogout(sharedPreferences.element, false)
        }
    }
}
