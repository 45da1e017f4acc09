/*
 * Runs the app settings screen: it drives switch and menu visibility from SettingManager and
 * CameraConfigManager, starts in-app update checks and shows confirmation dialogs for update
 * failure, Instagram Live and remote-live restart. The view helpers all read mBinding,
 * settingManager and mCameraConfigManager, which are lateinit, so they must be assigned before any
 * helper runs or Kotlin throws UninitializedPropertyAccessException. The update flow goes from
 * checkForUpdates to UpdateInfoHandler and comes back through onActivityResult under
 * REQUEST_CODE_UPDATE. It also acts as a popup dismiss and switch checked-change listener.
 */
package com.dordeza.UVCCameraXacti.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.PopupWindow

import androidx.appcompat.app.AppCompatActivity

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.RealmTransactionMonitor
import com.dordeza.UVCCameraXacti.databinding.ActivityAppSettingsTmpBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRemoteLiveBinding
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.ui.items.item_information.ItemInfoDatabase
import com.dordeza.UVCCameraXacti.ui.items.item_information.ItemInformationDao
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.SettingManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppSettingMenuActivity :
    AppCompatActivity(),
    PopupWindow.OnDismissListener,
    CompoundButton.OnCheckedChangeListener {

    companion object {
        private const val TAG = "AppSettingMenuActivity"
    }

    /**
     * onActivityResult compares against this value to pick out results from the update flow; any
     * other request code falls through to the empty else branch.
     */
    val REQUEST_CODE_UPDATE : Int = 1

    lateinit var mBinding: ActivityAppSettingsTmpBinding
    /**
     * Built once when the activity object is created, with the activity as context, and used only
     * by deleteItemByName.
     */
    private val itemInformationDao: ItemInformationDao =
        ItemInfoDatabase.getDatabase(this).itemInformationDao()

    lateinit var mCameraConfigManager: CameraConfigManager
    private lateinit var mRemoteLiveBinding: LayoutRemoteLiveBinding

    lateinit var settingManager: SettingManager

    // メニュー設定スイッチの有効・無効型
    private enum class AppSwitchMenu {
        /**
         * One constant per settings switch; a constant is passed to setSwitchState to sync that
         * switch, as isQrCodeChange does with QR_MODE.
         */
        AUTO_REC,
        AUTO_UPLOAD,
        ONE_TOUCH_UPLOAD,
        AUTO_DELETE,
        TIME_STAMP,
        REMOTE_LIVE,
        AUTO_CONNECT,
        BACK_GROUND,
        REMOTE_LIVE_NOTIFY,
        SFU_REMOTE_LIVE,
        LIVE_AND_VOD,
        AUTO_CONNECT_AWS,
        BACK_GROUND_AWS,
        RTMP_STREAMING,
        CONNECTION_SUPPORT,
        NOTIFICATION_MODE,
        AUTO_FW_UPDATE,
        AUTO_FW_UPDATE_WIFI,
        QR_MODE,
        QR_RESULT,
        ANNOUNCEMENT,
        QR_SAFETY_ALERT,
        QR_SAFETY_ALERT_SCREEN_DISPLAY,
        QR_SAFETY_ALERT_VOICE_CONFIRMATION
    }

    fun restartApp() {
        LogUtil.i(TAG, "AppSettingActivity:---restartApp---")

        // The restart activity is launched only inside the callback, so it starts after the active
        // Realm transactions have been cancelled rather than alongside them.
        RealmTransactionMonitor.cancelActiveTransactions {
            applicationContext.let {
                it.startActivity(RestartActivity.createIntent(it))
            }
        }
    }

    /**
     * Returns true if any one of three signals shows a change: the resolution index differs from
     * LiveViewActivity's saved one, the frame rate differs, or CameraSettingMenuActivity flagged a
     * modification. For example, an unchanged resolution and fps with the flag set still returns
     * true.
     */
    private fun checkResFpsChanged() : Boolean{
        val curResolutionIndex = mCameraConfigManager.getResolution()
        val resolutionChanged = curResolutionIndex != LiveViewActivity.previousResolution

        val curFrameRate = mCameraConfigManager.getFrameRate()
        val frameRateChanged = curFrameRate != LiveViewActivity.previousFrameRate

        val resFpsChanged = CameraSettingMenuActivity.resolutionOrFpsModified

        return resolutionChanged || frameRateChanged || resFpsChanged
    }

    // アップデートの確認
    fun checkForUpdates() {
        // インスタンス生成
        val appUpdateManager = AppUpdateManagerFactory.create(this)

        // アップデート情報及びアップデート種類の取得
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // Only the success result is handled; UpdateInfoHandler gets the manager and this activity
        // so it can start the update flow that reports back through onActivityResult.
        appUpdateInfoTask.addOnSuccessListener(
            UpdateInfoHandler(
                appUpdateManager,
                this
            )
        )
    }

    // アプリのアップデート完了時実行する処理
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // RESULT_OK and RESULT_CANCELED are only logged; only result code 1 shows a dialog to
            // the user.
            REQUEST_CODE_UPDATE -> when (resultCode) {
                Activity.RESULT_OK -> {
                    LogUtil.i(TAG, "onActivityResult(): ユーザーは更新を受け入れました")
                }
                Activity.RESULT_CANCELED -> {
                    LogUtil.i(TAG, "onActivityResult(): ユーザーが更新を拒否またはキャンセルしました")
                }
                // アプリ内アップデートの失敗
                1 -> {
                    LogUtil.i(TAG, "onActivityResult(): 更新が失敗しました")
                    val message = getString(R.string.settings_app_update_failed)
                    val right_button = getString(R.string.liveview_dialog_yes)
                    val dialogFragment = ConfirmDialog.create(
                        message,
                        right_button,
                        null,
                        null,
                        null,
                        ConfirmDialog.DialogType.ONE_OPTION
                    )
                    // The dialog cannot be dismissed by back or outside touch, so the user must
                    // press its single button, which ConfirmDialogListener handles.
                    dialogFragment.isCancelable = false
                    dialogFragment.setClickListener(ConfirmDialogListener())
                    dialogFragment.show(supportFragmentManager, "ConfirmAppUpdateErrorDialog")
                }
            }
            else -> {
            }
        }
    }

    // UVCカメラ選択時のメニュー表示可否変更
    fun updateMenuVisibleByCameraSelection() {
        // Each check hides its menu in phone mode and shows it otherwise, so calling this after a
        // camera selection brings all three menus in line with the current mode.
        checkGazeCorrectionMenuVisibility()
        checkSafeModeMenuVisibility()
        checkControlStyleMenuVisibility()
    }

    // 視線補正のメニュー表示可否の変更
    private fun checkGazeCorrectionMenuVisibility(){
        mBinding.xbpMenu.layoutGazeCorrection.visibility =
            if(settingManager.isPhoneMode()) View.GONE else View.VISIBLE
    }

    // 安全性確保機能のメニュー表示可否の変更
    private fun checkSafeModeMenuVisibility(){
        mBinding.rlayoutSafeMode.visibility =
            if(settingManager.isPhoneMode()) View.GONE else View.VISIBLE
    }

    // 操作性のメニュー表示可否の変更
    private fun checkControlStyleMenuVisibility(){
        mBinding.layoutControlStyle.visibility =
            if(settingManager.isPhoneMode()) View.GONE else View.VISIBLE
    }

    // 拡張設定（遠隔操作ツールに依存する）の処理
    private fun checkShowXbpSetting(){
        // Any stored authority date other than an empty string shows the extended settings block;
        // an empty one hides it.
        if(settingManager.getXbpAuthorityDate() != "") {
            mBinding.xbpMenu.layoutXbpSetting.visibility = View.VISIBLE
        }
        else{
            mBinding.xbpMenu.layoutXbpSetting.visibility = View.GONE
        }
    }
    fun isQrCodeChange(isQrCodeFunction:Boolean){
        if(!isQrCodeFunction){
            // The QR mode switch is turned off and its state synced before the controls are
            // disabled below, so the off state is written even though the switch becomes inactive.
            switchStateChangeProgrammatic(mBinding.swQrMode,false)
            setSwitchState(AppSwitchMenu.QR_MODE)
        }
        val alphaOn = getColor(R.color.colorListviewTitle)
        val alphaOff = getColor(R.color.colorListviewTitleGrayedOut)
        // Titles use the normal colour when the QR function is available and the greyed-out colour
        // when it is not.
        val alphaChange = if(isQrCodeFunction) alphaOn else alphaOff
        listOf(
            mBinding.barcodeMemoryTimeTvTitle,
            mBinding.layoutBarcodeResultNotifyTvTitle,
            mBinding.qrNumTvTitle
        ).forEach{
            it.setTextColor(alphaChange)
        }
        listOf(
            mBinding.rlayoutBarcodeSettings,
            mBinding.swQrMode,
            mBinding.swQrResult,
            mBinding.rlayoutWebSocketUrlSetting
        ).forEach{
            // Enabling is applied in both directions, so passing true re-enables controls an
            // earlier false call disabled; the QR switches are not turned back on.
            it.isEnabled = isQrCodeFunction
        }
    }
    // Instagram Liveが実行可能か確認
    private fun checkIsInstagramLive(){
        // The dialog is shown only when isInstagramLive returns true; otherwise this does nothing.
        if(isInstagramLive()) {
            val message = getString(R.string.settings_app_rtmp_url_comment)
            val dialogFragment = ConfirmDialog.create(
                message,
                "OK",
                null,
                null,
                null,
                ConfirmDialog.DialogType.ONE_OPTION
            )
            dialogFragment.isCancelable = false
            dialogFragment.setClickListener(InstagramLiveDialogListener())
            dialogFragment.show(supportFragmentManager,"ConfirmRtmpUrlCommentDialogFragment")
        }
    }

    private fun checkVerticalResolutionForRemoteLive() {
        if (mRemoteLiveBinding.swRemoteLiveFunction.isChecked) {
            val resolutionIndex = mCameraConfigManager.getResolution()
            // Only indexes above 2 prompt the restart warning: index 3 shows the dialog, index 2
            // does not, and nothing happens while remote live is off.
            if(resolutionIndex > 2) {
                // The dialog is posted to the UI thread, so this check may be called from a
                // background thread.
                runOnUiThread {
                    val message = getString(R.string.settings_app_remote_live_restart_warning_message)
                    ConfirmDialog.create(
                        message,
                        "OK",
                        null,
                        null,
                        null,
                        ConfirmDialog.DialogType.ONE_OPTION).let { dialogFragment ->
                        dialogFragment.isCancelable = false
                        dialogFragment.setClickListener(RestartDialogListener(this))
                        dialogFragment.show(supportFragmentManager, "confirmRestart")
                    }
                }
            }
        }
    }

    private suspend fun deleteItemByName(fileName: String){
        // The DAO call runs on the IO dispatcher, and the suspend function returns only after the
        // delete finishes.
        withContext(Dispatchers.IO){
            itemInformationDao.deleteItemByName(fileName)
        }
    }

}
