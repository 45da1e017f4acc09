/*
 * Shows the bundled license HTML page in a WebView and keeps the auto-upload pipeline running
 * while the screen is open. onResume starts an AutoUploadService once, if the "AutoUpload"
 * preference is set. Its upload results trigger retries or remove finished names from
 * UploadObjects.autoUploadFilesList, which is saved as JSON in the "appsettings" preferences.
 * Leaving through system back or the toolbar text detaches the Realm listeners, drops the service
 * and returns to AboutMenuActivity.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.databinding.ActivityLicenseBinding
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModelFactory
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.utils.LogUtil

import org.json.JSONArray

class LicenseActivity : AppCompatActivity() {
    companion object {
        const val TAG = "LicenseActivity"
        const val DEBUG = false
    }

    private lateinit var mBinding: ActivityLicenseBinding
    private lateinit var webView: WebView
    private var autoUploadService: AutoUploadService? = null
    private var itemCtrlViewModel: ItemCtrlViewModel? = null
    private var mPrefAppsettings: SharedPreferences? = null
    private var mPrefEditor: SharedPreferences.Editor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityLicenseBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        webView = findViewById(R.id.webView)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                val url = Uri.parse(request.url.toString())
                val pm = webView.context.packageManager
                val intent = pm.getLaunchIntentForPackage("com.google.android.youtube")
                // Stays true after a failed startActivity, so the WebView still does not load that
                // link.
                var result = true
                if (url.host == null || url.host!!.endsWith("youtube.com")) {
                    // when YouTube app is installed
                    if (intent != null) {
                        try {
                            if (view != null && view.context != null) {
                                val newIntent = Intent(Intent.ACTION_VIEW, url)
                                view.context.startActivity(newIntent)
                            }
                        } catch (ex: ActivityNotFoundException) {
                            LogUtil.e(TAG, "Browser app is disabled", ex)
                        }
                    } else {
                        result = false
                    }
                } else {
                    result = false
                }

                return result
            }
        }

        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true

        webView.loadUrl("file:///android_asset/licenses.html")

        mPrefAppsettings = this.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
        // This editor is the only one saveAutoUploadList writes through, so saves are skipped
        // while it is null.
        mPrefEditor = mPrefAppsettings?.edit()

        setTabListeners()

        // System back leaves the screen directly and does not step through WebView history, unlike
        // the menu back item.
        onBackPressedDispatcher.addCallback(this) {
            LogUtil.i(TAG, "onBackPressed")

            moveToAboutMenuActivity()
        }

    }

    /**
     * The dialog has no buttons and cannot be cancelled, so only the timer closes it. onTick runs
     * every 1000 ms and does nothing. onFinish dismisses the dialog once durationMillis has
     * passed.
     */
    private fun showAlertWithAutoDismiss(message: String, durationMillis: Long) {
        val dialog = ConfirmDialog.create(message, "OK", null, null, null, ConfirmDialog.DialogType.WO_BUTTON)
        dialog.isCancelable = false
        dialog.setClickListener(object : ConfirmDialog.DialogListener {
            override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                if (status == ConfirmDialog.ConfirmStatus.OK) {
                }
            }

        })

        dialog.show(supportFragmentManager, "AlertDialogFragment")

        val timer = object : CountDownTimer(durationMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                dialog.dismiss()
            }
        }
        timer.start()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.back_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_back -> {
                // Steps back in page history when there is any. Otherwise the item falls through
                // to the default handling.
                if(webView.canGoBack()){
                    webView.goBack()
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        //execute auto upload.
        executeAutoUpload()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearAutoUploadObjects()

        // The list is saved here only when "allAutoUploadSetting" is true. Saves after each
        // success happen regardless of this setting.
        if(mPrefAppsettings?.getBoolean("allAutoUploadSetting", false) == true){
            saveAutoUploadList(UploadObjects.autoUploadFilesList)
        }
    }

    private fun setTabListeners() {
        mBinding.toolbarNavText.setOnClickListener {
            moveToAboutMenuActivity()
        }
    }

    private fun executeAutoUpload() {
        if(isAutoUpload()){
            initAutoUploadService()
        }
    }

    private fun isAutoUpload() : Boolean {
        val pref = this.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
        // Defaults to false, so auto upload stays off until the preference is written.
        return pref.getBoolean("AutoUpload", false)
    }

    private fun initAutoUploadService() {
        // Setup runs once per service lifetime. clearAutoUploadObjects sets the field back to
        // null, and the next resume then builds a new service and observer.
        if (autoUploadService == null) {
            itemCtrlViewModel = ViewModelProvider(this, ItemCtrlViewModelFactory()).get(
                ItemCtrlViewModel::class.java)
            autoUploadService = AutoUploadService(this, itemCtrlViewModel!!)
            // The token is set before Realm observation starts.
            autoUploadService!!.setToken()
            autoUploadService!!.observeRealm()

            itemCtrlViewModel!!.uploadResult.observe(
                this,
            ) {
                // Null results are ignored.
                if (it == null) {
                    return@observe
                }

                // failed uploads are retried unless rejected by the server or canceled
                if (it.error != null &&
                    it.error.exception !is BadRequestException && it.error.exception !is UnauthorizedException &&
                    it.error.exception?.message != "Canceled") {
                    // Retries only the file named in the error. Bad-request and unauthorized
                    // failures, and exceptions whose message is exactly "Canceled", are not
                    // retried.
                    autoUploadService!!.retryOneFileUpload(it.error.fileName)
                }

                if (it.success != null) {
                    // remove uploaded file object.
                    UploadObjects.autoUploadFilesList.remove(it.success.name)

                    // The list is saved after every success, so a later launch sees only the names
                    // still pending.
                    saveAutoUploadList(UploadObjects.autoUploadFilesList)
                }
            }

        }
    }

    private fun moveToAboutMenuActivity() {
        // Listeners are cleared before finish() so that Realm changes no longer reach this
        // activity's service.
        clearAutoUploadObjects()

        intent = Intent(this, AboutMenuActivity::class.java)
        // With REORDER_TO_FRONT, an existing AboutMenuActivity instance is brought forward instead
        // of a second one being created. finish() then removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        finish()
    }

    private fun clearAutoUploadObjects() {
        if(autoUploadService != null){
            // Only runs when a service was created, because the listeners exist only in that case.
            UploadObjects.removeAllObjectsChangeListener()
            // remove realm listeners.
            UploadObjects.realm.removeAllChangeListeners()
            // remove autoUpload service.
            autoUploadService = null
        }
    }

    /**
     * Writes the names as one JSON string. For example, ["a.mp4","b.mp4"] is stored as-is and an
     * empty list is stored as "[]". commit() writes synchronously, so the value is on disk before
     * the method returns.
     */
    private fun saveAutoUploadList(autoUploadFileNames: ArrayList<String>){
        val array = JSONArray()
        for(fileName in autoUploadFileNames){
            array.put(fileName)
        }

        if(mPrefEditor != null){
            mPrefEditor!!.putString("autoUploadFilesList", array.toString())
            mPrefEditor!!.commit()
        }
    }

}
