/*
 * Maps a two-button logout dialog onto the settings activity's logout, reading preferences from
 * the shared reference at click time: Cancel passes true, OK passes false, and other statuses do
 * nothing.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.SharedPreferences
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import kotlin.jvm.internal.Ref

class LogoutChoiceListener(private val activity: SettingActivity, private val sharedPreferences: Ref.ObjectRef<SharedPreferences?>):
    ConfirmDialog.DialogListener {
    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        when (status) {
            ConfirmDialog.ConfirmStatus.Cancel -> {
                activity.exeLogout(sharedPreferences.element, true)
            }
            ConfirmDialog.ConfirmStatus.OK -> {
                activity.exeLogout(sharedPreferences.element, false)
            }
            else -> {

            }
        }
    }
}
