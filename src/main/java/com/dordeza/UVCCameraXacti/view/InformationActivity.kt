/*
 * Shows a web page in a WebView: the notification link passed in, or a default page. YouTube links
 * go to the YouTube app when it is installed. A bottom tab bar leads to the item control, live
 * view and notification list screens. On each resume with the "AutoUpload" preference on, it
 * builds an AutoUploadService on an ItemCtrlViewModel and watches upload results, retrying failed
 * files and dropping finished ones from the UploadObjects auto-upload list, which is stored in
 * "appsettings" as a JSON array. Leaving through a tab first calls clearAutoUploadObjects, so
 * Realm listeners are removed and the service is rebuilt on the next resume.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.RealmTransactionMonitor
import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.databinding.ActivityInfomationsBinding
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyListActivity
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlActivity
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModelFactory
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.ui.items.UploadResult
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.SettingManager
import org.json.JSONArray

class InformationActivity : AppCompatActivity() {
    private val TAG = "InformationActivity"
    /**
     * Default page, replaced in onCreate only by a non-empty "NotificationLink" extra.
     */
    private var showUrl: String = "https://www.vendor.example/apps/viewer/info.html"
    private lateinit var mBinding: ActivityInfomationsBinding
    private lateinit var webView: WebView

    /**
     * Both stay null until initAutoUploadService runs; a non-null autoUploadService means the
     * service and its listeners are live, and clearAutoUploadObjects sets it back to null.
     */
    private var itemCtrlViewModel: ItemCtrlViewModel? = null
    private var autoUploadService: AutoUploadService? = null

    private var mPrefAppsettings: SharedPreferences? = null
    /**
     * Created once in onCreate and reused by saveAutoUploadList, so saving before onCreate
     * finishes writes nothing.
     */
    private var mPrefEditor: SharedPreferences.Editor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = ActivityInfomationsBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // Get the link data from the previous screen
        val link = intent.getStringExtra("NotificationLink")
        // A null or empty extra keeps the default page.
        if (link != null && link != "") {
            showUrl = link
        }
        webView = findViewById(R.id.webView)
        webView.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load the URL itself, and returning true means it
            // was handled here. Any host not ending in "youtube.com" stays in the WebView, as does
            // a YouTube link when the YouTube package has no launch intent.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest
            ): Boolean {
                val uri: Uri = Uri.parse(request.url.toString())
                val pm = webView.context.packageManager
                val ltPkg = pm.getLaunchIntentForPackage("com.google.android.youtube")
                val host = uri.host
                // For example "m.youtube.com" passes on to the app check, while "example.org"
                // returns false here.
                if (host != null && !host.endsWith("youtube.com")) {
                    return false
                }
                if (ltPkg == null) {
                    // The YouTube app is not available, so load it in the webView
                    return false
                }
                // True is returned even when startActivity throws, so the WebView does not load
                // the link in that case either.
                try {
                    if (view != null && view.getContext() != null) {
                        // open YoutubePlayer
                        val videoPlayer = Intent(Intent.ACTION_VIEW, uri)
                        view.context.startActivity(videoPlayer)
                    }
                } catch (ex: ActivityNotFoundException) {
                    LogUtil.e(TAG, "Browser app is disabled", ex)
                }
                return true
            }
        }
        // Set before loadUrl so scripts on the first page can run.
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(showUrl)

        // The same preferences file is read by isAutoUpload and onDestroy.
        mPrefAppsettings = getSharedPreferences("appsettings", MODE_PRIVATE)
        mPrefEditor = mPrefAppsettings?.edit()

        setTabListeners()
    }

    /**
     * shows AlertDialog with automatic dismiss
     */
    private fun showAlertWithAutoDismiss(message: String, timeMills: Long) {
        val dlalert =
            ConfirmDialog.create(
                message, "OK", null, null, null,
                ConfirmDialog.DialogType.WO_BUTTON
            )

        // The dialog has no buttons and cannot be cancelled, so only the timer below closes it.
        dlalert.setCancelable(false)
        dlalert.setClickListener(object : ConfirmDialog.DialogListener {
            override fun onDialogClick(action: ConfirmDialog.ConfirmStatus) {
                when (action) {
                    ConfirmDialog.ConfirmStatus.OK -> {
                        // nothing to do
                    }
                    else -> {}
                }
            }
        })
        dlalert.show(supportFragmentManager, "AlertDialogFragment")

        // Ticks every second but acts only in onFinish, dismissing the dialog after timeMills
        // milliseconds.
        object : CountDownTimer(timeMills, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                dlalert.dismiss()
            }
        }.start()
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.back_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_back -> {
                // Handle Back Button click here
                if(webView.canGoBack()) {
                    webView.goBack()
                    true
                } else {
                    super.onOptionsItemSelected(item)
                }
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Auto data transfer processing when changed to this screen
        executeAutoUpload()
    }
    override fun onDestroy() {
        super.onDestroy()
        // save autoUploadFileList
        if (mPrefAppsettings?.getBoolean("allAutoUploadSetting", false) == true) {
            saveAutoUploadList(UploadObjects.autoUploadFilesList)
        }
    }

    private fun setTabListeners() {
        // Changing tab layout orientation
        mBinding.bottomBar.layoutTabItemctrl.setOrientation(LinearLayout.VERTICAL)
        mBinding.bottomBar.layoutTabSetting.setOrientation(LinearLayout.VERTICAL)
        mBinding.bottomBar.layoutTabLiveview.setOrientation(LinearLayout.VERTICAL)

        // Settings tab already selected
        mBinding.bottomBar.ivTabSetting.setImageResource(R.drawable.settings_blue)
        mBinding.bottomBar.tvTabSetting.setTextColor(Color.parseColor("#0099FF"))

        // When the Itemctrl tab is clicked
        mBinding.bottomBar.layoutTabItemctrl.setOnClickListener {
            LogUtil.d(TAG, "Itemctrl Tab Clicked")
            // This first clears upload objects and starts the notification list, then starts
            // ItemCtrlActivity on top. Both use REORDER_TO_FRONT, so existing instances are
            // brought forward rather than created again.
            moveToSettingsActivity()
            val intent = Intent(
                this,
                ItemCtrlActivity::class.java
            ).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
        }

        // When liveview tab is clicked
        mBinding.bottomBar.layoutTabLiveview.setOnClickListener {
            LogUtil.d(TAG, "Liveview Tab Clicked")
            // Listeners are removed before leaving or restarting, whichever branch follows.
            clearAutoUploadObjects()

            // Check if resolution and frame rate have been changed
            if (checkResFpsChanged()) {
                // Changed, so restart the app
                restartApp()
            } else {
                // The resolution has not changed, so go to LiveViewActivity
                val intent = Intent(
                    this,
                    LiveViewActivity::class.java
                ).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
            }
        }

        // The toolbar navigation text also works as a back button
        mBinding.toolbarNavText.setOnClickListener {
            moveToSettingsActivity()
        }
    }

    /**
     * Auto send process
     */
    private fun executeAutoUpload() {
        if (isAutoUpload()) {
            initAutoUploadService()
        }
    }

    // is Auto Upload enabled?
    private fun isAutoUpload(): Boolean {
        val preferences: SharedPreferences =
            getSharedPreferences("appsettings", MODE_PRIVATE)
        return preferences.getBoolean("AutoUpload", false)
    }

    /**
     * Automatic Transmission Service Initialization
     *
     */
    private fun initAutoUploadService() {
        // This guard stops repeated onResume calls from building a second service, and the
        // result observer is added only once per activity instance.
        if (autoUploadService == null) {
            val factory: ViewModelProvider.Factory = ItemCtrlViewModelFactory()
            val observeResult = itemCtrlViewModel == null
            // The ViewModel is scoped to this activity; the service and the result observer share
            // it.
            itemCtrlViewModel = ViewModelProvider(this, factory)[ItemCtrlViewModel::class.java]
            autoUploadService = AutoUploadService(this, itemCtrlViewModel!!).apply {
                // Initialize the service
                setToken()
                observeRealm()
            }

            // for the upload result
            if (observeResult) itemCtrlViewModel!!.uploadResult.observe(this) { uploadResult: UploadResult? ->
                if (uploadResult == null) {
                    return@observe
                }
                // For example, a BadRequestException or UnauthorizedException means no retry. An
                // exception whose message is "Canceled" also means no retry. Any other error,
                // including one with no exception (its message turns into "null"), retries
                // error.fileName.
                var doRetry = true
                val error = uploadResult.error
                var message = ""
                // Do not retry with token error or file cancel by user
                if (error != null) {
                    val ex = error.exception
                    if (ex is BadRequestException ||
                        ex is UnauthorizedException
                    ) {
                        // Do not retry with a 400 or 401 error
                        doRetry = false
                    } else {
                        message = ex?.message.toString()
                        if (message == "Canceled") {
                            doRetry = false
                        }
                    }
                }

                // unsuccessful upload and do retry
                if (doRetry && error != null) {
                    autoUploadService?.retryOneFileUpload(error.fileName)
                }

                // success
                if (uploadResult.success != null) {
                    val uploadedFile = uploadResult.success
                    UploadObjects.autoUploadFilesList.remove(uploadedFile!!.name)

                    // Save the updated file list
                    saveAutoUploadList(UploadObjects.autoUploadFilesList)
                }
            }
        }
    }

    private fun moveToSettingsActivity() {
        clearAutoUploadObjects()
        // Assigns the activity's own intent property, so later getIntent calls return this intent
        // rather than the one that opened the screen.
        intent = Intent(this, InformationNotifyListActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
    }

    private fun clearAutoUploadObjects() {
        // Only acts while a service exists; the next onResume then builds a new one.
        if (autoUploadService != null) {
            // Unregistration of various listeners to avoid crashes
            UploadObjects.removeAllObjectsChangeListener()
            UploadObjects.realm.removeAllChangeListeners()
            autoUploadService = null
        }
    }

    /**
     * Save the auto transmission file list to preference settings
     *
     * @param filesList: auto transmission file list
     */
    private fun saveAutoUploadList(filesList: ArrayList<String>) {
        // For example, a list of "a.mp4" and "b.mp4" is stored as the string ["a.mp4","b.mp4"].
        val autoUploadFilesList = JSONArray()
        for (i in filesList.indices) {
            autoUploadFilesList.put(filesList[i])
        }
        // Setting the Auto Upload File List
        if (mPrefEditor != null) {
            mPrefEditor!!.putString(
                "autoUploadFilesList",
                autoUploadFilesList.toString()
            )
            // commit writes synchronously and blocks until the value is stored.
            mPrefEditor!!.commit()
        }
    }

    /**
     * Restart Application
     */
    private fun restartApp() {
        LogUtil.i(TAG, "restartApp!")

        // The restart intent is started only in the callback, after active Realm transactions have
        // been cancelled.
        RealmTransactionMonitor.cancelActiveTransactions {
            applicationContext.startActivity(RestartActivity.createIntent(applicationContext))
        }
    }

    /**
     * Check if settings for Resolution and Frame Rate have been changed
     *
     * @return true: Changed, false: Unchanged
     */
    private fun checkResFpsChanged(): Boolean {
        // Get Capture Settings
        val pref = getSharedPreferences(
            "CameraSettings",
            AppCompatActivity.MODE_PRIVATE
        )
        // Unset values fall back to FULL_HD and FPS30.
        val prepres = pref.getInt(
            "resolution",
            SettingManager.CameraResolution.FULL_HD.value
        )
        val RESOLUTION_CHANGED = CameraSettingMenuActivity.resolutionOrFpsModified
        val prepfps = pref.getInt(
            "fps",
            SettingManager.CameraFrameRate.FPS30.value
        )
        // True if either stored value differs from what LiveViewActivity last recorded, or if
        // CameraSettingMenuActivity flagged a change. For example, a stored fps of 60 against a
        // previous 30 gives true.
        return LiveViewActivity.previousResolution != prepres || LiveViewActivity.previousFrameRate != prepfps || RESOLUTION_CHANGED
    }


}
