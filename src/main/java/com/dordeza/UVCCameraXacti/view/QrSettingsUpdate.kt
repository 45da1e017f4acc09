/*
 * Asks the login server whether the organization may use QR codes and shows or hides the barcode
 * settings row to match. A grant records the time, and a refusal clears that time and turns QR
 * mode off.
 */
package com.dordeza.UVCCameraXacti.view

import android.view.View

import com.dordeza.UVCCameraXacti.utils.DateUtils
import com.dordeza.UVCCameraXacti.utils.PrivateLoginServers
import com.dordeza.UVCCameraXacti.utils.SettingManager

import java.util.Date

internal suspend fun AppSettingMenuActivity.updateQrSettings(organizationId: String) {
    // QRコード
    val resultByQr = PrivateLoginServers.judgeQrAuth(organizationId.toInt())
    val judgeResultValue = resultByQr.qr
    // QRコードの項目を表示/非表示を更新（既に表示済みで有効な場合は何もしない）
    if (!judgeResultValue || mBinding.rlayoutBarcodeSettings.visibility != View.VISIBLE) {
        runOnUiThread {
            if (judgeResultValue) {
                mBinding.rlayoutBarcodeSettings.visibility = View.VISIBLE
                isQrCodeChange(judgeResultValue)
                settingManager.qrAuthorityCode = DateUtils.formatDateTime(Date())
            } else { // QRコードが無効の場合
                mBinding.rlayoutBarcodeSettings.visibility = View.GONE
                isQrCodeChange(judgeResultValue)
                settingManager.qrAuthorityCode = ""
                // QRコード利用設定を無効にする
                settingManager.setQrCodeMode(SettingManager.IsQrCodeMode.OFF)
            }
        }
    }
}
