/*
 * A settings screen that runs the bottom tab bar and wipes all stored user data. Every way out of
 * the screen (the ItemCtrl tab, the Liveview tab, the toolbar text) calls clearAutoUploadObjects
 * before it starts the next activity, reordered to the front. deleteAllUserData stops upload work,
 * shows a wait dialog, then on an IO coroutine goes through six storage folders with one Realm
 * instance. For each file it runs a transaction on the record matched by file name, then closes
 * the dialog and shows a confirmation. saveAutoUploadList stores nothing until mPrefEditor is set.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.safeExecuteTransaction
import com.dordeza.UVCCameraXacti.application.RealmService
import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.databinding.ActivityAppSettingsTmpBinding
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlActivity
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.utils.LogUtil
import dmax.dialog.SpotsDialog
import io.realm.Realm
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray

class AppSettingMenuActivity : AppCompatActivity(),
    PopupWindow.OnDismissListener,
    CompoundButton.OnCheckedChangeListener {

    lateinit var mBinding: ActivityAppSettingsTmpBinding

    /**
     * Stays null unless assigned elsewhere; while null, saveAutoUploadList drops its list without
     * writing.
     */
    private var mPrefEditor: SharedPreferences.Editor? = null

    /**
     * deleteAllUserData stops the upload tasks only when this is non-null.
     */
    var autoUploadService: AutoUploadService? = null

    companion object {
        private const val TAG = "AppSettingMenuActivity"
    }

    /**
     * Runs only when the AutoUpload preference is true; the work runs off the main thread, and a
     * failure there is logged, not thrown.
     */
    private fun executeAutoUpload() {
        if (isAutoUpload()) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    initAutoUploadService()
                } catch (e: Exception) {
                    LogUtil.e(TAG, "initAutoUploadService failed", e)
                }
            }
        }
    }

    private fun setTabListeners() {
        // All three tabs stack icon over label, and the settings tab is drawn blue to mark it as
        // the current screen.
        mBinding.bottomBar.layoutTabItemctrl.setOrientation(LinearLayout.VERTICAL)
        mBinding.bottomBar.layoutTabSetting.setOrientation(LinearLayout.VERTICAL)
        mBinding.bottomBar.layoutTabLiveview.setOrientation(LinearLayout.VERTICAL)
        mBinding.bottomBar.ivTabSetting.setImageResource(R.drawable.settings_blue)
        mBinding.bottomBar.tvTabSetting.setTextColor(Color.parseColor("#0099FF"))

        mBinding.bottomBar.layoutTabItemctrl.setOnClickListener {
            LogUtil.d(TAG, "Itemctrl Tab Clicked")

            // ItemCtrlタブに移動する前に、自動アップロードをキャンセルする
            clearAutoUploadObjects()

            val intent = Intent(this@AppSettingMenuActivity, ItemCtrlActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
        }

        mBinding.bottomBar.layoutTabLiveview.setOnClickListener {
            LogUtil.d(TAG, "Liveview Tab Clicked")

            clearAutoUploadObjects()

            // When checkResFpsChanged reports true, restartApp is called instead of opening the
            // live view.
            if (checkResFpsChanged()) {
                restartApp()
            } else {
                val intent = Intent(this@AppSettingMenuActivity, LiveViewActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
            }
        }

        mBinding.toolbarNavText.setOnClickListener {
            moveToSettingsActivity()
        }
    }

    /**
     * Reads the "appsettings" file; a missing AutoUpload key counts as false.
     */
    private fun isAutoUpload(): Boolean {
        val sharedPref = this.getSharedPreferences("appsettings", MODE_PRIVATE)
        return sharedPref.getBoolean("AutoUpload", false)
    }

    private fun moveToSettingsActivity() {
        clearAutoUploadObjects()

        // This replaces the activity's own intent property rather than making a local value.
        intent = Intent(this, SettingActivity::class.java)

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

        startActivity(intent)
        // Finishing after the start removes this screen from the back stack.
        this.runOnUiThread { finish() }
    }

    // 自動アップロードファイル名の保存
    internal fun saveAutoUploadList(list: ArrayList<String>) {
        // Example: ["a.jpg", "b.mp4"] is saved as the string ["a.jpg","b.mp4"], and an empty list
        // is saved as []; commit writes it synchronously.
        val jsonArray = JSONArray()
        for (i in 0 until list.size) {
            jsonArray.put(list[i])
        }

        mPrefEditor?.apply {
            this.putString("autoUploadFilesList", jsonArray.toString())
            this.commit()
        }
    }

    internal fun deleteAllUserData() {
        autoUploadService?.let {
            UploadObjects.deleteAutoUploadFilesList()
            UploadObjects.stopUploadAllFilesTask()
            clearAutoUploadObjects()
        }
        val spotDialog = SpotsDialog(this, getString(R.string.liveview_dialog_title_wait))
        this.runOnUiThread { spotDialog.show() }

        CoroutineScope(Dispatchers.IO).launch {
            // Realm instances are tied to their thread, so this one is opened inside the
            // coroutine, shared by all six folders and closed at the end.
            val realm = Realm.getDefaultInstance()

            deleteFilesInFolder(RealmService.picPath, realm)
            deleteFilesInFolder(RealmService.barcodePath, realm)
            deleteFilesInFolder(RealmService.videoPath, realm)
            deleteFilesInFolder(RealmService.picInfoPath, realm)
            deleteFilesInFolder(RealmService.barcodeInfoPath, realm)
            deleteFilesInFolder(RealmService.videoInfoPath, realm)

            // The dialog must be dismissed on the UI thread, and only after all six folders are
            // done.
            this@AppSettingMenuActivity.runOnUiThread { spotDialog.dismiss() }

            val message = getString(R.string.settings_app_delete_all_completed)
            ConfirmDialog.create(
                message,
                "OK",
                type = ConfirmDialog.DialogType.ONE_OPTION
            ).apply {
                this.isCancelable = false
                this.setClickListener(DeleteAllUserDataDialogListener())
                this.show(supportFragmentManager, "AllFilesDeletedDialogFragment")
            }

            realm.close()
        }
    }

    private suspend fun deleteFilesInFolder(folderPath: String, realm: Realm) {
        val folder = File(folderPath)
        // A missing path, or a path that is a plain file, deletes nothing.
        if (!folder.exists() || !folder.isDirectory) {
            return
        }

        // When listFiles returns null nothing is done, and subfolders are skipped rather than
        // searched.
        folder.listFiles()?.forEach { file ->
            if (!file.isDirectory) {

                // Only .mp4 and .jpg names go through deleteItemByName, but every file still gets
                // the Realm lookup below.
                if (file.name.endsWith(".mp4") || file.name.endsWith(".jpg")) {
                    deleteItemByName(file.name)
                }

                // findFirst gives null when no record has this name, and that null is passed on to
                // DeleteFileTransaction as it is.
                val obj = realm.where(FileItemObject::class.java).equalTo("name", file.name).findFirst()
                realm.safeExecuteTransaction(DeleteFileTransaction(obj, file))
            }
        }
    }
}
