/*
 * Handles the app-update and camera-firmware-update user flows. It opens the store or a web page
 * for an app update and shows ConfirmDialogs around firmware updating. It records the time of a
 * firmware update prompt through SettingManager when the prompt is cancelled or acknowledged.
 * Every dialog method first looks up its own fragment tag and returns if that dialog is already
 * showing, then builds the dialog on the UI thread. Firmware confirmation takes two steps: OK on
 * the first dialog opens the second, which passes its button result to the caller's listener.
 */
package com.dordeza.UVCCameraXacti.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.utils.FirmwareUpdateProcedure.Reason

/**
 * Holds no state; each time update creates a fresh SettingManager on the application context.
 */
object AppCameraUpdateUtil {

    /**
     * アプリアップデート誘導
     * @param activity アクティビティ
     */
    fun goToAppUpdateInduction(activity: Activity) {
        var versionStr = getVersionName(activity)
        // A version name containing the letter "a" opens a web page instead of the store. If
        // nothing can handle it, the exception is swallowed and nothing is shown.
        if (versionStr.contains("a")) {
            try {
                val uri = Uri.parse("https://camera-maker.example/apps/viewer/")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(intent)
            } catch (ignored: Exception) {
            }
        } else {
            // バージョンストアの情報を開く
            val pkgName = activity.packageName.replace(".debug", "")
            // The market scheme needs a store app. Without one, ActivityNotFoundException falls
            // through to the same listing opened as a web address.
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$pkgName")
                )
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                try {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$pkgName")
                        )
                    )
                } catch (ignored: java.lang.Exception) {
                }
            }
        }
    }

    /**
     * カメラFWアップデート取り消し処理
     * @param activity アクティビティ
     * @param fragmentManager フラグメントマネージャ
     */
    fun cameraFwUpdateCancel(activity: Activity, fragmentManager: FragmentManager) {
        // The time is saved before the dialog, so the cancel is still recorded when the dialog is
        // skipped because it is already showing.
        updateInductionTime()
        showDialogAfterUpdateCancel(activity, fragmentManager)
    }

    /**
     * カメラFWアップデート誘導日時更新
     */
    private fun updateInductionTime() {
        val appContext = XacApplication.context
        val settingManager = SettingManager(appContext)
        // The wall-clock time in milliseconds is what setFwUpdateInductionTime stores.
        val currentTime = System.currentTimeMillis()
        settingManager.setFwUpdateInductionTime(currentTime)
    }

    /**
     * アプリ（パッケージ）のバージョン名取得
     * @param context コンテキスト
     * @return バージョン名取得
     */
    fun getVersionName(context: Context): String {
        val outVersionName: String
        val packageManager = context.packageManager
        try {
            val packageInfo =
                packageManager.getPackageInfo(context.packageName, 0)
            // If the package cannot be found, "" is returned instead. That string contains no "a",
            // so goToAppUpdateInduction then takes the store branch.
            outVersionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return ""
        }
        return outVersionName
    }

    /**
     * カメラFWアップデートがキャンセルされた場合のダイアログを表示
     *
     * @param activity     アクティビティ
     * @param fragmentManager フラグメントマネージャ
     */
    private fun showDialogAfterUpdateCancel(
        activity: Activity,
        fragmentManager: FragmentManager
    ) {
        // The tag lookup runs on the calling thread before the dialog is posted, and it keeps
        // repeated calls from stacking copies of this dialog.
        if (fragmentManager.findFragmentByTag("AfterUpdateCancelFragment") != null) {
            return
        }

        activity.runOnUiThread {
            ConfirmDialog.create(
                activity.getString(R.string.settings_autofwup_popup_cancel_note), "OK", null,
                null, null, ConfirmDialog.DialogType.ONE_OPTION
            )
                .show(fragmentManager, "AfterUpdateCancelFragment")
        }
    }

    /**
     * ワイヤレス時にアップデートできない旨を伝えるダイアログを表示
     *
     * @param activity     アクティビティ
     * @param fragmentManager フラグメントマネージャ
     */
    fun showWifiUpdateNotAllowedDialog(
        activity: Activity,
        fragmentManager: FragmentManager
    ) {
        if (fragmentManager.findFragmentByTag("WifiUpdateNotAllowedFragment") != null) {
            return
        }

        val fwVersion: Int = CameraFwInfoUtil.getInstance().FW_version
        // A FW_version of 0 suppresses the dialog entirely.
        if (fwVersion == 0) {
            return
        }
        var messageStr =
            activity.getString(R.string.settings_fwup_tap_wait_updating_from_old) + "\n" +
                    "https://camera-maker.example/support/live_support/#LIVE_Guide" + "\n\n"
        // The "*.*" placeholder becomes the version in tenths: FW_version 23 gives "2.3" and 20
        // gives "2.0".
        messageStr = messageStr.replace("*.*", (fwVersion.toDouble() / 10).toString())

        
        activity.runOnUiThread {
            val confirmDialog = ConfirmDialog.create(
                messageStr, "OK", null,
                null, null, ConfirmDialog.DialogType.ONE_OPTION
            )
            // Only OK records the prompt time; any other status leaves the stored time unchanged.
            confirmDialog.setClickListener(object : ConfirmDialog.DialogListener {
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    if (status == ConfirmDialog.ConfirmStatus.OK) {
                        updateInductionTime()
                    }
                }
            })
            confirmDialog.show(fragmentManager, "WifiUpdateNotAllowedFragment")
        }
    }

    /**
     * FWアップデート 終了ダイアログ表示
     * @param activity アクティビティ
     * @param fragmentManager フラグメントマネージャ
     * @param reason 終了理由
     * @param listener ダイアログクリック時に外部で実行したい処理がある場合に渡す
     */
    fun showFwUpdateFinishDialog(
        activity: Activity,
        fragmentManager: FragmentManager,
        reason: FirmwareUpdateProcedure.Reason,
        listener: ConfirmDialog.DialogListener
    ) {
        if (fragmentManager.findFragmentByTag("FwUpdateFinish") != null) {
            return
        }

        var messageStr = ""
        // The when covers every Reason. Web and download failures append code "01", and upload or
        // device-connection failures append "04".
        when (reason) {
            Reason.WebConnection, Reason.DownloadError ->
                messageStr =
                    activity.getString(R.string.settings_fwup_update_err) + "01"

            Reason.FirmwareUploadError, Reason.DeviceConnectionError ->
                messageStr =
                    activity.getString(R.string.settings_fwup_update_err) + "04"

            // Success and cancel return before any dialog is built, so no dialog appears for them.
            Reason.Succeeded, Reason.Canceled ->             // 成功・キャンセルの場合は何もしない
                return
        }

        
        activity.runOnUiThread {
            val confirmDialog = ConfirmDialog.create(
                messageStr, "OK",
                dialogType = ConfirmDialog.DialogType.ONE_OPTION
            )
            // The dialog is not cancelable, so the user must press its button to close it.
            confirmDialog.setCancelable(false)
            if (reason != Reason.Succeeded) {
                confirmDialog.setClickListener(listener)
            }
            confirmDialog.show(fragmentManager, "FwUpdateFinish")
        }
    }

    /**
     * FWアップデート確認ダイアログ表示 1回目
     * @param context コンテキスト
     * @param fragmentManager フラグメントマネージャ
     * @param listener ダイアログクリック時に外部で実行したい処理がある場合に渡す
     */
    fun showFwUpdateTapedDialog(
        context: Context,
        fragmentManager: FragmentManager,
        listener: ConfirmDialog.DialogListener
    ) {
        // The context is later cast to AppCompatActivity, so passing any other Context throws
        // ClassCastException inside this call.
        if (fragmentManager.findFragmentByTag("FwUpdateTapedFirst") != null) {
            return
        }

        val fwVersion: Int = CameraFwInfoUtil.getInstance().FW_version
        if (fwVersion == 0) {
            return
        }
        var messageStr =
            context.getString(R.string.settings_fwup_tap_latest_firmware) + "\n" +
                    context.getString(R.string.settings_fwup_updating_note) + "\n\n" +
                    context.getString(R.string.settings_fwup_tap_note_first) + "\n" +
                    "https://www.camera-maker.example/apps/firmware/index_for_mobile.html" + "\n\n" +
                    context.getString(R.string.settings_fwup_note_second) + "\n" +
                    "https://www.camera-maker.example/apps/firmware/releasenote.html"
        // This uses the same tenths substitution as the wireless dialog, for example 15 becomes
        // "1.5".
        messageStr = messageStr.replace("*.*", (fwVersion.toDouble() / 10).toString())

        
        (context as AppCompatActivity).runOnUiThread {
            val confirmDialog = ConfirmDialog.create(
                messageStr, "OK", "Cancel"
            )
            confirmDialog.setCancelable(false)
            // OK chains to the second dialog with the same listener. Cancel closes this dialog
            // without ever calling the listener.
            confirmDialog.setClickListener(object : ConfirmDialog.DialogListener {
                override fun onDialogClick(confirmStatus: ConfirmDialog.ConfirmStatus) {
                    if (confirmStatus == ConfirmDialog.ConfirmStatus.OK) {
                        showFwUpdateTapedSecondDialog(
                            context,
                            fragmentManager,
                            listener
                        )
                    }
                }
            })
            confirmDialog.show(fragmentManager, "FwUpdateTapedFirst")
        }
    }

    /**
     * FWアップデート確認ダイアログ表示 2回目
     * @param context コンテキスト
     * @param fragmentManager フラグメントマネージャ
     * @param listener ダイアログクリック時に外部で実行したい処理がある場合に渡す
     */
    fun showFwUpdateTapedSecondDialog(
        context: Context,
        fragmentManager: FragmentManager,
        listener: ConfirmDialog.DialogListener
    ) {
        // This guard is separate from the first dialog's guard, so reaching this dialog directly
        // also works.
        if (fragmentManager.findFragmentByTag("FwUpdateTapedSecond") != null) {
            return
        }

        
        (context as AppCompatActivity).runOnUiThread {
            val confirmDialog = ConfirmDialog.create(
                context.getString(R.string.settings_fwup_tap_latest_firmware_second) + "\n" +
                        context.getString(R.string.settings_fwup_permission_confirm),
                "Update", "Cancel"
            )
            confirmDialog.setCancelable(false)
            // The caller's listener alone decides what "Update" and "Cancel" do.
            confirmDialog.setClickListener(listener)
            confirmDialog.show(fragmentManager, "FwUpdateTapedSecond")
        }
    }
}
