/*
 * Handles the answer to a setting confirmation dialog: on OK it saves the chosen position for the
 * menu, rebuilds the popup list, refreshes the home screen text and restarts the app, while Cancel
 * leaves everything as it was.
 */
package com.dordeza.UVCCameraXacti.view

import android.widget.ListView
import android.widget.SimpleAdapter

import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

internal class PopupOkDialogListener(
    private val activity: AppSettingMenuActivity,
    private val selectedMenu: AppSettingMenuActivity.AppSettingMenu,
    private val position: Int,
    private val list: ListView
) : ConfirmDialog.DialogListener {
    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        // Saving comes first because getPopupList and getCurrentSettingStr read the stored value
        // back, so the checked row and the label show the new choice, and the restart happens only
        // after the value is stored.
        if (status == ConfirmDialog.ConfirmStatus.OK) {
            //設定値を保存
            activity.setSettingValue(selectedMenu, position)
            //リスト表示を変更
            list.setAdapter(
                SimpleAdapter(
                    activity.applicationContext,
                    activity.getPopupList(selectedMenu),
                    R.layout.layout_popup_list,
                    arrayOf("checked", "item"),
                    intArrayOf(R.id.item_checked, R.id.item)
                )
            )
            //ホーム画面の表記を更新
            activity.mBinding.uistyleTvContent.text =
                activity.getCurrentSettingStr(selectedMenu)
            //アプリ再起動
            activity.restartApp()
        } else if (status == ConfirmDialog.ConfirmStatus.Cancel) {
            //何もしない
        }
    }
}
