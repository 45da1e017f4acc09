/*
 * Applies the answer to a microphone confirmation dialog. OK stores the chosen position. Cancel
 * sets the isMicOff flag, which the caller holds by reference, and forces the setting to MIC_OFF.
 * Either way the popup list is rebuilt from the stored values and the home screen mic text is
 * refreshed, so the screen matches what was saved.
 */
package com.dordeza.UVCCameraXacti.view

import android.widget.ListView
import android.widget.SimpleAdapter

import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

import kotlin.jvm.internal.Ref

internal class PopupMicInfoDialogListener(
    private val activity: AppSettingMenuActivity,
    private val selectedMenu: AppSettingMenuActivity.AppSettingMenu,
    private val position: Int,
    private val list: ListView,
    private val context: AppSettingMenuActivity,
    private val isMicOff: Ref.BooleanRef,
) : ConfirmDialog.DialogListener {

    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        // Statuses other than OK and Cancel fall through with no change to the setting, the list
        // or the flag.
        if (status == ConfirmDialog.ConfirmStatus.OK) {
            //設定値を保存
            activity.setSettingValue(selectedMenu, position)
            //リスト表示を変更
            list.setAdapter(
                SimpleAdapter(
                    context,
                    activity.getPopupList(selectedMenu),
                    R.layout.layout_popup_list,
                    arrayOf("checked", "item"),
                    intArrayOf(R.id.item_checked, R.id.item)
                )
            )

            //ホーム画面の表記を更新
            activity.mBinding.micsettingTvContent.text =
                activity.getCurrentSettingStr(selectedMenu)
        } else if (status == ConfirmDialog.ConfirmStatus.Cancel) {
            //キャンセル
            isMicOff.element = true
            // The MIC_OFF ordinal is passed as a list position, so this picks the right row only
            // while the popup rows follow the MicSettings enum order, which is also the order in
            // which getPopupList marks a row as checked.
            activity.setSettingValue(selectedMenu, AppSettingMenuActivity.MicSettings.MIC_OFF.ordinal)
            //リスト表示を変更
            list.setAdapter(
                SimpleAdapter(
                    context,
                    activity.getPopupList(selectedMenu),
                    R.layout.layout_popup_list,
                    arrayOf("checked", "item"),
                    intArrayOf(R.id.item_checked, R.id.item)
                )
            )

            //ホーム画面の表記を更新
            activity.mBinding.micsettingTvContent.text =
                activity.getCurrentSettingStr(selectedMenu)
        }
    }
}
