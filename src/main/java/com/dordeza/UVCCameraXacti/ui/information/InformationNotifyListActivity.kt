/*
 * Shows the information notices held by the application repository in a list and opens the link of
 * a tapped notice in a browser, or in an in-app page as a fallback. While the screen is resumed,
 * it also runs automatic image upload if the saved setting turns it on. onCreate builds the rows
 * once: a fixed header row, then one row per repository item, so list positions are one ahead of
 * item indexes. The upload service is created at most once per instance and is dropped, with its
 * Realm listeners, before this screen opens settings or the in-app page.
 */
package com.dordeza.UVCCameraXacti.ui.information

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.SimpleAdapter
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.ViewModelProvider
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.databinding.ActivityInformationListBinding
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModelFactory
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.view.InformationActivity
import com.dordeza.UVCCameraXacti.view.SettingActivity

class InformationNotifyListActivity : AppCompatActivity() {
    private var DEBUG = false
    private val TAG = "InformationNotifyListActivity"
    private lateinit var binding: ActivityInformationListBinding
    private var mToolbar: Toolbar? = null
    private lateinit var adapter: SimpleAdapter
    private lateinit var informationNotifyViewModel: InformationNotifyViewModel

    // Autoupload
    private var autoUploadService: AutoUploadService? = null
    /**
     * Stays null until automatic upload is first started in onResume.
     */
    private var itemCtrlViewModel: ItemCtrlViewModel? = null

    /**
     * Lazy, so the Play update manager is only built when an update check first reads it.
     */
    private val appUpdateManager: AppUpdateManager by lazy {
        AppUpdateManagerFactory.create(this)
    }

    /**
     * Registered as a field initializer because the Activity Result API needs launchers registered
     * before the activity starts. It receives the outcome of the immediate update flow, and a
     * result with no data intent is ignored.
     */
    private val updateLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult())
    { result ->
        if (result?.data == null) {
            return@registerForActivityResult
        }
        when (result.resultCode) {
            100 -> {
                when (result.resultCode) {
                    Activity.RESULT_OK -> {
                        // Do nothing.
                    }
                    Activity.RESULT_CANCELED -> {
                        // do nothing.
                    }
                    else -> {
                        // do nothing.
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if(DEBUG) LogUtil.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        binding = ActivityInformationListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mToolbar = binding.toolbar
        val listView = binding.infoListView
        val repository = XacApplication.informationRepository
        // The non-null assertion holds because mToolbar was just assigned from the binding.
        setupToolbar(mToolbar!!)

        @Suppress("UNCHECKED_CAST")
        val factory =
            InformationNotifyViewModelFactory(repository) as ViewModelProvider.Factory
        informationNotifyViewModel =
            ViewModelProvider(this, factory).get(InformationNotifyViewModel::class.java)

        // The click handler below reads this same list, so row positions match item indexes only
        // while the list and the adapter rows stay in step.
        val informationList = repository.getAllInfo()
        // These keys must match the map keys built in infoListData, and their order pairs them
        // with the two view ids.
        val key = arrayOf("title", "message")
        adapter = SimpleAdapter(
            this,
            infoListData(informationList),
            R.layout.layout_info_list_item,
            key,
            intArrayOf(R.id.info_title, R.id.info_message)
        )
        listView.adapter = adapter

        informationNotifyViewModel.showedAllList()

        listView.setOnItemClickListener { parent, view, position, id ->
            var url: String? = null
            // Position 0 is the header, so the tapped item is at position minus one, for example
            // position 3 gives index 2. The header and any position past the list leave url null,
            // which opens the fixed default page.
            if (position > 0) {
                // The first row is the fixed header item.
                val index = position - 1

                if (informationList.size > index) {
                    url = informationList[index].link
                    // An item whose link is empty does nothing at all, unlike the header row,
                    // which opens the default page.
                    if (url == "") return@setOnItemClickListener

                    val hash = informationList[index].hash
                    val category = informationList[index].category
                }
            }

            if (url != null && url != "") {
                openUrlInBrowser(this, url)
            } else {
                openUrlInBrowser(this, "https://vendor.example/apps/viewer/info.html")
            }
        }
    }

    /**
     * Both branches fall back to the in-app page when no outside app can show the URL.
     */
    @SuppressLint("QueryPermissionsNeeded")
    private fun openUrlInBrowser(context: Context, url: String) {
        // Open by Browser
        if (Build.VERSION.SDK_INT >= 30) {
            val builder = CustomTabsIntent.Builder()
            val customIntent = builder.build()
            try {
                customIntent.launchUrl(this@InformationNotifyListActivity, Uri.parse(url))
            } catch (e: ActivityNotFoundException) {
                // Application open by WebView.
                openUrlInApplicationWebView(url)
            }

        } else {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val packageManager = context.packageManager
            if (intent.resolveActivity(packageManager) != null) {
                context.startActivity(intent)

            } else {
                // Application open by WebView.
                openUrlInApplicationWebView(url)
            }
        }
    }

    private fun openUrlInApplicationWebView(url: String) {
        // Upload listeners are removed before leaving, so the next onResume builds a new service.
        clearAutoUploadObjects()
        val intent = Intent(this, InformationActivity::class.java)
        // The URL goes to the in-app page under the NotificationLink extra.
        intent.putExtra("NotificationLink", url)
        startActivity(intent)
    }

    /**
     * Returns early if no update info task is available. An immediate update that is both
     * available and allowed starts the Play flow through updateLauncher; any other state shows the
     * newest-version dialog.
     */
    private fun directCheckAppUpdate() {
        val task = appUpdateManager.appUpdateInfo ?: return

        task.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                // Display update start dialog.
                appUpdateManager.startUpdateFlowForResult(
                    info,
                    updateLauncher,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                )

            } else {
                // Display Already newest version dialog.
                val title = getString(R.string.settings_app_update_newest)
                val posBtnString = getString(R.string.liveview_dialog_yes)
                val dialog = ConfirmDialog.create(
                    title,
                    posBtnString,
                    dialogType = ConfirmDialog.DialogType.ONE_OPTION
                )
                // Not cancelable, so the user must press the single button to close it.
                dialog.isCancelable = false
                dialog.setClickListener(object : ConfirmDialog.DialogListener {
                    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                        when (status) {
                            ConfirmDialog.ConfirmStatus.OK -> {
                                // do nothing.
                            }
                            else -> {}
                        }
                    }
                })
                dialog.show(supportFragmentManager, "ConfirmAppUpdateNewestDialog")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if(DEBUG) LogUtil.d(TAG, "onDestroy")
        clearAutoUploadObjects()
        // Clears every view model held by this activity, so neither view model carries over to a
        // recreated instance.
        viewModelStore.clear()
    }

    private fun setupToolbar(toolbar: Toolbar) {
        toolbar.setTitle(R.string.page_title_informations)
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)

            // The back arrow opens settings and then finishes this screen, instead of using the
            // default up navigation.
            toolbar.setNavigationOnClickListener {
                moveToSettingsActivity()
                finish()
            }
        }
    }

    /**
     * The header row always comes first, built from string resources. A null list gives only that
     * row, and an empty list gives the same result.
     */
    private fun infoListData(infoList: List<InformationNotifyItem>?): ArrayList<Map<String, String>> {
        val data = ArrayList<Map<String, String>>()
        data.add(
            mapOf(
                "title" to getString(R.string.page_title_informations),
                "message" to getString(R.string.liveview_foreground_notify_message)
            )
        )

        if (infoList != null) {
            for (i in infoList) {
                data.add(
                    mapOf(
                        "title" to i.title,
                        "message" to i.message
                    )
                )
            }
        }

        return data
    }

    override fun onResume() {
        super.onResume()

        // 画像の自動送信処理ができるわよ。
        executeAutoUpload()
    }

    override fun onPause() {
        super.onPause()
        // A finishing screen lets go of the listeners here, before the screen below resumes and
        // attaches its own.
        if (isFinishing) clearAutoUploadObjects()
    }

    // ☆.｡.:*・゜ 画像の自動送信 ☆.｡.:*・゜
    private fun executeAutoUpload() {
        // The check runs on every resume, so a setting changed elsewhere takes effect the next
        // time this screen comes back.
        if (isAutoUpload()) {
            initAutoUploadService()
        }
    }

    private fun isAutoUpload(): Boolean {
        val sharedPreferences = getSharedPreferences("appsettings", Context.MODE_PRIVATE)
        // Reads the AutoUpload flag from the private appsettings file, which is false when the
        // flag has never been saved.
        return sharedPreferences.getBoolean("AutoUpload", false)
    }

    private fun initAutoUploadService() {
        // Guards against repeat resumes, so only one service exists per instance.
        // clearAutoUploadObjects resets it to null, and the next resume then builds a fresh
        // service.
        if (autoUploadService == null) {
            val isFirstInit = itemCtrlViewModel == null
            val factory = ItemCtrlViewModelFactory() as ViewModelProvider.Factory
            itemCtrlViewModel =
                ViewModelProvider(this, factory).get(ItemCtrlViewModel::class.java)

            autoUploadService = AutoUploadService(this, itemCtrlViewModel!!)
            // The service sets its token and starts watching Realm before any upload result is
            // observed here.
            autoUploadService!!.setToken()
            autoUploadService!!.observeRealm()

            if (isFirstInit) itemCtrlViewModel!!.uploadResult.observe(this) {
                if (it == null) return@observe

                // A failed upload is retried for its own file unless the error is a
                // BadRequestException or an UnauthorizedException. For example, an error whose
                // exception is null passes both checks and is retried. A result with no error
                // triggers nothing.
                val exception = it.error?.exception
                if ((exception !is BadRequestException) &&
                    (exception !is UnauthorizedException)) {

                    it.error?.let {
                        // Retry the failed file.
                        autoUploadService!!.retryOneFileUpload(it.fileName)
                    }
                }
            }
        }
    }

    // 設定画面に内部で遷移
    private fun moveToSettingsActivity() {
        clearAutoUploadObjects()

        // Assigns the activity's own intent property, so getIntent returns this settings intent
        // from now on.
        intent = Intent(this, SettingActivity::class.java)
        // 既存の画面を前面に移動
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
    }

    /**
     * Does nothing if no service was started. Otherwise it removes the change listeners from
     * UploadObjects and from its Realm, then drops the service reference.
     */
    private fun clearAutoUploadObjects() {
        if (autoUploadService != null) {
            UploadObjects.removeAllObjectsChangeListener()
            UploadObjects.realm.removeAllChangeListeners()
            autoUploadService = null
        }
    }

}
