/*
 * Drives the app's settings screen: each switch handler persists a boolean through the shared
 * preferences editor and, for auto upload and auto delete, also updates the shared UploadObjects
 * state. Turning a feature on first passes false to the switch, then shows a ConfirmDialog; the
 * switch and preference are written only from the dialog's click callback, so nothing is stored
 * until the user answers. The two text settings (file name prefix and overlay string) also use a
 * ConfirmDialog. They capture typed text through an input listener and save it only when OK is
 * pressed.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.SharedPreferences
import android.widget.CompoundButton
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.ActivityAppSettingsTmpBinding
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.utils.FilenameConverter
import com.dordeza.UVCCameraXacti.utils.SettingManager
import dmax.dialog.SpotsDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Listens for popup dismissal and for checked changes on the switch widgets, which route into the
 * subscribe and unsubscribe methods below.
 */
class AppSettingMenuActivity : AppCompatActivity(), PopupWindow.OnDismissListener,
    CompoundButton.OnCheckedChangeListener {

    private lateinit var mBinding: ActivityAppSettingsTmpBinding
    private lateinit var settingManager: SettingManager
    /**
     * Nullable, so every preference write below is skipped without error while it is unset; each
     * write block ends in commit(), which writes synchronously.
     */
    private var mPrefEditor: SharedPreferences.Editor? = null

    /**
     * Read only by clearAutoUploadObjects, where a non-null value is the sign that upload
     * listeners need removing.
     */
    private var autoUploadService: AutoUploadService? = null

    /**
     * Keys passed to getSwitchTable, whose result supplies the preference key via settingKey, so
     * each switch maps to one stored boolean.
     */
    private enum class AppSwitchMenu {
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

    companion object

    /**
     * Any answer to the dialog leaves auto upload enabled; the answer only decides the
     * "allAutoUploadSetting" flag and whether the wait dialog and coroutine run.
     */
    private fun subscribeAutoUploadService() {
        // Passes false before asking, so the switch does not show on while the dialog is still
        // open.
        switchStateChangeProgrammatic(mBinding.swAutoUpload, false)
        ConfirmDialog.create(
            getString(R.string.settings_rec_auto_upload_confirm_title) +
                    "\n\n" +
                    getString(R.string.settings_rec_auto_upload_confirm_text),
            getString(R.string.settings_rec_auto_upload_confirm_yes),
            getString(R.string.settings_rec_auto_upload_confirm_no)
        ).apply {
            setClickListener(object : ConfirmDialog.DialogListener{
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    if(status == ConfirmDialog.ConfirmStatus.OK){
                        // Created inside the OK branch, so the wait indicator appears only when
                        // the user confirms.
                        val subDialog = SpotsDialog(
                            this@AppSettingMenuActivity,
                            getString(R.string.liveview_dialog_title_wait)
                        )
                        // The dialog is shown on the UI thread before the IO coroutine starts, so
                        // it is visible while SubscribeAutoUploadDialogClick runs off the main
                        // thread and receives the dialog to handle.
                        runOnUiThread {
                            subDialog.show()
                        }
                        // Uses a fresh scope that is not tied to the activity lifecycle, so the
                        // work continues even if the screen is left.
                        CoroutineScope(Dispatchers.IO).launch {
                            SubscribeAutoUploadDialogClick(
                                this@AppSettingMenuActivity,
                                subDialog
                            )
                        }
                    }
                    // Runs for OK and for the other button alike.
                    switchStateChangeProgrammatic(mBinding.swAutoUpload, true)
                    UploadObjects.setRemovedListener(true)
                    mPrefEditor?.apply {
                        putBoolean(
                            getSwitchTable(AppSwitchMenu.AUTO_UPLOAD).settingKey,
                            true
                        )
                        // Example: OK stores true here, while the other button still stores
                        // AUTO_UPLOAD as true but this flag as false.
                        putBoolean(
                            "allAutoUploadSetting",
                            status == ConfirmDialog.ConfirmStatus.OK
                        )
                        commit()
                    }
                }
            })
        }.show(this.supportFragmentManager, "ConfirmSubscribeAutoUploadServiceFragment")
    }

    /**
     * Turns auto upload off at once, with no confirmation, and clears "autoUploadAllFiles" in the
     * same commit.
     */
    private fun unSubscribeAutoUploadService() {
        switchStateChangeProgrammatic(mBinding.swAutoUpload, false)
        mPrefEditor?.apply {
            putBoolean(getSwitchTable(AppSwitchMenu.AUTO_UPLOAD).settingKey, false)
            putBoolean("autoUploadAllFiles", false)
            commit()
        }
        UploadObjects.setRemovedListener(true)
    }

    /**
     * Unlike auto upload, the other button leaves the switch off and writes nothing, so one-touch
     * upload is stored only on OK.
     */
    private fun subscribeOneTouchUploadService() {
        switchStateChangeProgrammatic(mBinding.swOneTouchUpload, false)
        ConfirmDialog.create(
            getString(R.string.settings_rec_one_touch_upload_confirm_title) +
                    "\n\n" +
                    getString(R.string.settings_rec_one_touch_upload_confirm_text),
            getString(R.string.settings_rec_auto_upload_confirm_yes),
            getString(R.string.settings_rec_auto_upload_confirm_no)
        ).apply {
            setClickListener(object : ConfirmDialog.DialogListener {
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    if (status == ConfirmDialog.ConfirmStatus.OK) {
                        switchStateChangeProgrammatic(mBinding.swOneTouchUpload, true)
                        mPrefEditor?.apply {
                            putBoolean(
                                getSwitchTable(AppSwitchMenu.ONE_TOUCH_UPLOAD).settingKey,
                                true
                            )
                            commit()
                        }
                    }
                }
            })
        }
            .show(this.supportFragmentManager, "ConfirmSubscribeAutoUploadServiceFragment")
    }

    /**
     * Turns the feature off without confirmation and writes false under the ONE_TOUCH_UPLOAD key.
     */
    private fun unSubscribeOneTouchUploadService() {
        switchStateChangeProgrammatic(mBinding.swOneTouchUpload, false)
        mPrefEditor?.apply {
            putBoolean(getSwitchTable(AppSwitchMenu.ONE_TOUCH_UPLOAD).settingKey, false)
            commit()
        }
    }

    /**
     * Either answer enables auto delete. OK additionally deletes every file already uploaded, so
     * the dialog chooses only whether existing uploads are purged.
     */
    private fun subscribeAutoDeleteService() {
        switchStateChangeProgrammatic(mBinding.swAutoDelete, false)
        ConfirmDialog.create(
            getString(R.string.settings_rec_auto_delete_confirm_title) +
                    "\n\n" +
                    getString(R.string.settings_rec_auto_delete_confirm_text),
            getString(R.string.settings_rec_auto_upload_confirm_yes),
            getString(R.string.settings_rec_auto_upload_confirm_no)
        ).apply {
            setClickListener(object : ConfirmDialog.DialogListener {
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    if(status == ConfirmDialog.ConfirmStatus.OK){
                        // Runs before the switch and preference are updated, so the purge happens
                        // ahead of the auto-delete flag being set.
                        UploadObjects.deleteAllUploadedFiles()
                    }
                    switchStateChangeProgrammatic(mBinding.swAutoDelete, true)
                    mPrefEditor?.apply {
                        putBoolean(getSwitchTable(AppSwitchMenu.AUTO_DELETE).settingKey, true)
                        commit()
                    }
                    // Keeps the UploadObjects flag in step with the stored preference, mirroring
                    // the false written in unSubscribeAutoDeleteService.
                    UploadObjects.setAutoDeleteItem(true)
                }
            })
        }
            .show(this.supportFragmentManager, "ConfirmSubscribeAutoDeleteServiceFragment")
    }

    private fun unSubscribeAutoDeleteService() {
        switchStateChangeProgrammatic(mBinding.swAutoDelete, false)
        mPrefEditor?.apply {
            putBoolean(getSwitchTable(AppSwitchMenu.AUTO_DELETE).settingKey, false)
            commit()
        }
        UploadObjects.setAutoDeleteItem(false)
    }

    //-----Set Upload setting part
    private fun addPrefixToFileName(){
        // Updated by the input listener as the user types and read only when OK is pressed.
        var editTextInput = ""

        // Text input is limited to 10 characters (the last argument, matching the "MAX 10" in the
        // title) and is pre-filled with the current FilenameConverter.prefix.
        val dialogFragment = ConfirmDialog.create(
            getString(R.string.settings_rec_filename_text2) +
                    " (MAX 10)",
            getString(R.string.settings_rec_auto_upload_confirm_yes),
            getString(R.string.settings_rec_auto_upload_confirm_no),
            null, null, ConfirmDialog.DialogType.WITH_EDIT_TEXT, 0, FilenameConverter.prefix,
            null, 10
        ).apply {

            // The dialog cannot be dismissed by tapping outside or pressing back, so it always
            // ends through one of the two buttons.
            isCancelable = false

            setEditTextInputListener(object: ConfirmDialog.EditTextInputListener{
                override fun onEditTextInput(editText: String) {
                    editTextInput = editText
                }
            })

            setClickListener(object : ConfirmDialog.DialogListener{
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    // Any answer other than OK leaves the stored prefix, FilenameConverter.prefix
                    // and the label unchanged.
                    if(status == ConfirmDialog.ConfirmStatus.OK){
                        mPrefEditor?.apply {
                            putString(getMenuTable(AppSettingMenu.FILENAME_PREFIX)
                                .settingKey, editTextInput)
                            commit()
                        }
                        // Updates the in-memory prefix as well as the preference, so the new value
                        // applies without reloading the settings.
                        FilenameConverter.prefix = editTextInput
                        mBinding.prefixTvContent.text = FilenameConverter.prefix
                    }
                }
            })
        }
        dialogFragment.show(this.supportFragmentManager, "ConfirmAddPrefixFragment")

    }

    /**
     * Edits the overlay string, allowing up to 20 characters and any text, pre-filled from
     * settingManager.getTimeStampString(); the result is stored under the TIME_STAMP_STRING key.
     */
    private fun addPrefixToOverlay(){
        var editTextInput = ""

        // Takes the text inside the first parentheses of the file name label
        val pattern = Regex("""\((.*?)\)""")
        // The lazy group stops at the first closing parenthesis, so a label like "Name (ABC)
        // (DEF)" yields "ABC".
        val matchResult = pattern.find(getString(R.string.settings_rec_filename_text))
        val dateFormat = matchResult?.groupValues?.get(1)
        // Example: a captured "ABC" gives the title "<overlay text> (ABC MAX 20)".
        val titleText = dateFormat?.let {
            getString(R.string.settings_overlay_string) +
                    " ($dateFormat MAX 20)"
        }
            ?: run {
                // Used when the label has no parentheses; in this case the suffix is appended
                // without a space before "(MAX 20)".
                getString(R.string.settings_overlay_string) +
                        "(MAX 20)"
            }

        val dialogFragment = ConfirmDialog.create(
            titleText,
            getString(R.string.settings_rec_auto_upload_confirm_yes),
            getString(R.string.settings_rec_auto_upload_confirm_no),
            null, null, ConfirmDialog.DialogType.WITH_EDIT_ANY_TEXT, 0,
            settingManager.getTimeStampString(),
            null, 20
        ).apply {

            isCancelable = false

            setEditTextInputListener(object: ConfirmDialog.EditTextInputListener{
                override fun onEditTextInput(editText: String) {
                    editTextInput = editText
                }
            })

            setClickListener(object : ConfirmDialog.DialogListener{
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    if(status == ConfirmDialog.ConfirmStatus.OK){
                        mPrefEditor?.apply {
                            putString(getMenuTable(AppSettingMenu.TIME_STAMP_STRING)
                                .settingKey, editTextInput)
                            commit()
                        }
                        // Only the label and the preference change here; there is no separate
                        // in-memory copy to update, unlike the file name prefix.
                        mBinding.overlayStringContent.text = editTextInput
                    }
                }
            })
        }
        dialogFragment.show(this.supportFragmentManager, "ConfirmOverlayPrefixFragment")

    }

    /**
     * Does nothing when autoUploadService is null. Otherwise it removes both the UploadObjects
     * listeners and all Realm change listeners, then clears the reference so a repeated call is a
     * no-op.
     */
    private fun clearAutoUploadObjects(){
        autoUploadService?.let {
            UploadObjects.removeAllObjectsChangeListener()
            UploadObjects.realm.removeAllChangeListeners()
            autoUploadService = null
        }
    }

}
