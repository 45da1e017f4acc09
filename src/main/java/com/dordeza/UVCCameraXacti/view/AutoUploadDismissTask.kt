/*
 * Resets the automatic upload service and marks earlier pending files as waiting, then always
 * closes the busy dialog.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.utils.LogUtil

import dmax.dialog.SpotsDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AppSettingMenuActivity.dismissWaitingDialogAfterAutoUpload(waitingDialog: SpotsDialog) {
    try {
        //初期化
        initAutoUploadService()
        //以前のアップロード待ちのファイルを待機中にする
        UploadObjects.setAutoUploadAllFiles()
    } catch (e: Exception) {
        LogUtil.e("AppSettingMenuActivity", "setAutoUploadAllFiles failed", e)
    } finally {
        // In the finally block the dialog closes on the main dispatcher even when setup throws,
        // because dismissing a dialog touches views.
        withContext(Dispatchers.Main) {
            waitingDialog.dismiss() //「処理中」ダイアログを閉じる
        }
    }
}
