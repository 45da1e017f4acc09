/*
 * Shows the app's about screen with its version and links to license, terms and policy screens,
 * and runs the auto-upload service while open. When the AutoUpload preference is on, each resume
 * builds the service once and watches the view model's upload results. Failed uploads may be
 * retried, and successful ones are dropped from the shared UploadObjects.autoUploadFilesList,
 * which is then saved to preferences as JSON. Every exit, by button or back press, goes through
 * navigateToActivity, which detaches the realm listeners before starting the next screen and
 * finishing this one.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.databinding.ActivityAboutMenuBinding
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModelFactory
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.ui.items.UploadResult
import com.dordeza.UVCCameraXacti.utils.LogUtil
import org.json.JSONArray

class AboutMenuActivity : AppCompatActivity() {
    private lateinit var mBinding : ActivityAboutMenuBinding

    private var autoUploadService: AutoUploadService? = null
    private var itemCtrlViewModel: ItemCtrlViewModel? = null

    /**
     * Both the reader and the single editor point at the "appsettings" file, and
     * saveAutoUploadList always writes through this editor.
     */
    private var mPrefAppSettings : SharedPreferences? = null
    private var mPrefEditor : SharedPreferences.Editor? = null

    companion object {
        const val TAG = "AboutMenuActivity"
        const val DEBUG = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = ActivityAboutMenuBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        mPrefAppSettings = this.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
        mPrefEditor = mPrefAppSettings?.edit()

        setupClickListeners()
        // Back press is routed through navigateToActivity so that leaving this way also clears the
        // auto-upload listeners.
        onBackPressedDispatcher.addCallback(this) {
            LogUtil.i("TermsActivity", "onBackPressed")
            navigateToActivity(SettingActivity::class.java)
        }
    }

    private fun setupClickListeners() {
        mBinding.layoutBack.setOnClickListener {
            navigateToActivity(SettingActivity::class.java)
        }
        mBinding.layoutLicense.setOnClickListener {
            navigateToActivity(LicenseActivity::class.java)
        }
        mBinding.layoutTerms.setOnClickListener {
            navigateToActivity(TermsActivity::class.java)
        }
        mBinding.layoutPolicy.setOnClickListener {
            navigateToActivity(PolicyActivity::class.java)
        }
    }

    override fun onResume() {
        super.onResume()

        // The version name is read again on every resume instead of being stored once in onCreate.
        val pInfo = this.packageManager.getPackageInfo(this.packageName, PackageManager.GET_META_DATA)
        val version = pInfo.versionName
        mBinding.versionTvRight.text = version

        executeAutoUpload() // For auto upload
    }

    override fun onDestroy() {
        super.onDestroy()
        clearAutoUploadObjects()
        // The pending list is written only when allAutoUploadSetting is true; otherwise whatever
        // the list holds at this point is not saved.
        if(mPrefAppSettings != null && mPrefAppSettings?.getBoolean("allAutoUploadSetting", false) == true) {
            // save the autoUploadFilesList to pref
            saveAutoUploadList(UploadObjects.autoUploadFilesList)
        }
    }

    private fun executeAutoUpload() {
        if (isAutoUpload()) {
            initAutoUploadService()
        }
    }

    private fun isAutoUpload(): Boolean {
        val appSettings = this.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
        return appSettings.getBoolean("AutoUpload", false)
    }

    private fun initAutoUploadService() {
        // The null check keeps repeated resumes from creating a second service and a second
        // uploadResult observer, while clearAutoUploadObjects resets it so it can be built again.
        if (autoUploadService == null) {
            val factory = ItemCtrlViewModelFactory()
            itemCtrlViewModel = ViewModelProvider(this, factory)[ItemCtrlViewModel::class.java]

            autoUploadService = AutoUploadService(this, itemCtrlViewModel!!).apply {
                setToken()
                observeRealm()
            }

            // observe uploadResult for retry
            itemCtrlViewModel!!.uploadResult.observe(this) { result ->
                result?.let { handleUploadResult(it) }
            }
        }
    }

    private fun handleUploadResult(result: UploadResult) {
        // Error and success are checked separately, so a result carrying both runs both branches.
        if (result.error != null) {
            // retry upload when upload failed for error other than bad request, failing authentication or file upload cancellation
            if (result.error.exception !is BadRequestException
                && result.error.exception !is UnauthorizedException
                && result.error.exception.message != "Canceled"
            ) {
                // Any other failure, such as an I/O error, queues the same file name again, while
                // a BadRequestException, an UnauthorizedException or a "Canceled" message is not
                // retried.
                autoUploadService?.retryOneFileUpload(result.error.fileName)
            }
        }
        if (result.success != null) {
            // remove the successfully uploaded file name from autoUploadFilesList and save it to pref
            // to indicate that it is already uploaded
            UploadObjects.autoUploadFilesList.remove(result.success.name)
            // Saving right after the removal keeps the stored list equal to the files still
            // waiting, for example two of three after one success.
            saveAutoUploadList(UploadObjects.autoUploadFilesList)
        }
    }

    private fun navigateToActivity(activityClass: Class<*>) {
        // Listeners are removed before the next activity starts, so this screen receives no
        // further upload callbacks.
        clearAutoUploadObjects()
        val intent = Intent(this, activityClass).apply {
            // With REORDER_TO_FRONT, an existing instance of the target is brought forward instead
            // of a new one being stacked.
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        startActivity(intent)

        runOnUiThread {
            finish()
        }
    }

    private fun clearAutoUploadObjects() {
        if(autoUploadService != null) {
            UploadObjects.removeAllObjectsChangeListener()
            UploadObjects.realm.removeAllChangeListeners()
            autoUploadService = null
        }
    }

    /**
     * An empty list is stored as "[]", and commit writes synchronously; if the editor is null,
     * nothing is stored.
     */
    private fun saveAutoUploadList(list: ArrayList<String>) {
        val jsonArray = JSONArray()
        for(item in list) {
            jsonArray.put(item)
        }
        mPrefEditor?.apply {
            putString("autoUploadFilesList", jsonArray.toString())
            commit()
        }
    }
}
