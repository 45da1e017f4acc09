/*
 * Reacts to the microphone confirmation dialog. OK keeps the position the user picked. Cancel
 * falls back to microphone off and raises the isMicOff flag that is shared by reference with the
 * caller. Both paths then rebuild the popup list and the home screen mic text from the stored
 * values, so the setting must be written before either is read back.
 */
package com.dordeza.UVCCameraXacti.view

import android.widget.ListView
import android.widget.SimpleAdapter

import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

import kotlin.jvm.internal.Ref

internal class PopupMicDialogListener(
    private val activity: AppSettingMenuActivity,
    private val selectedMenu: AppSettingMenuActivity.AppSettingMenu,
    private val position: Int,
    private val list: ListView,
    private val context: AppSettingMenuActivity,
    private val isMicOff: Ref.BooleanRef,
) : ConfirmDialog.DialogListener {

    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        // Any status other than OK or Cancel changes nothing.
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
            //キャンセル時はマイクOFFにする
            isMicOff.element = true
            // setSettingValue takes a row position, so using the MIC_OFF ordinal is correct only
            // while the popup rows follow the MicSettings enum order.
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
