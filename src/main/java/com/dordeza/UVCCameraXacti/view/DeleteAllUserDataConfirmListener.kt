/*
 * Runs the activity's deleteAllUserData only when the confirm dialog returns OK, logging first;
 * Cancel and every other status leave the data untouched.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.utils.LogUtil

class DeleteAllUserDataConfirmListener(private val activity: AppSettingMenuActivity) :
    ConfirmDialog.DialogListener {

    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        when (status) {
            ConfirmDialog.ConfirmStatus.OK -> {
                LogUtil.i("AppSettingMenuActivity", "Delete all user data.")
                // The activity does the deletion work; this listener only passes the user's
                // decision on.
                activity.deleteAllUserData()
            }
            ConfirmDialog.ConfirmStatus.Cancel -> {
                // Do nothing.
            }
            else -> {
                // Do nothing.
            }
        }
    }
}
