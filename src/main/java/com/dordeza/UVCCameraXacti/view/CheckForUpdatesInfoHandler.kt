/*
 * Receives the result of an app-update query and chooses between starting an immediate in-app
 * update and showing a one-button notice dialog. It is a function object of type (AppUpdateInfo)
 * -> Unit, so it can be passed wherever a callback taking the update info is expected. It keeps
 * the AppUpdateManager and the settings activity it was built with, and calls back into both.
 */
package com.dordeza.UVCCameraXacti.view

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.utils.LogUtil

        class CheckForUpdatesInfoHandler(
            private val appUpdateManager: AppUpdateManager,
            private val activity: AppSettingMenuActivity
        ) : (AppUpdateInfo) -> Unit {
            override fun invoke(appUpdateInfo: AppUpdateInfo) {
                LogUtil.i("AppSettingMenuActivity", "checkForUpdates:appUpdateInfo=${appUpdateInfo.updateAvailability()}")
                // Both tests must pass: an update must exist and the immediate flow must be
                // allowed, so an update that allows only the flexible flow also falls to the
                // notice dialog.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                ){
                    LogUtil.i("AppSettingMenuActivity", "availableVersionCode: ${appUpdateInfo.availableVersionCode()}")
                    LogUtil.i("AppSettingMenuActivity", "packageName: ${appUpdateInfo.packageName()}")
                    LogUtil.i("AppSettingMenuActivity", "updateAvailability: ${appUpdateInfo.updateAvailability()}")
                    LogUtil.i("AppSettingMenuActivity", "isUpdateTypeAllowed: ${appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)}")
                    // The flow's outcome is reported back to the activity under its
                    // REQUEST_CODE_UPDATE, so the activity's result handling must recognise that
                    // code.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        activity as Activity,
                        activity.REQUEST_CODE_UPDATE)
                } else {
                    val confirmDialog = ConfirmDialog.create(
                        message = activity.getString(R.string.settings_app_update_newest),
                        positiveString = activity.getString(R.string.liveview_dialog_yes),
                        dialogType = ConfirmDialog.DialogType.ONE_OPTION
                    )
                    // Not cancelable, so the dialog closes only through its single button, whose
                    // click goes to CheckForUpdatesNewestDialogListener.
                    confirmDialog.isCancelable = false
                    confirmDialog.setClickListener(CheckForUpdatesNewestDialogListener())
                    confirmDialog.show(activity.supportFragmentManager, "ConfirmAppUpdateNewestDialog")
                }
            }
        }
