/*
 * Shows the cameras returned for a stored token, with per-camera storage usage and a plan-wide
 * usage bar, and can run automatic uploads while on screen. onCreate reads the token from
 * encrypted preferences and asks CameraListViewModel for the list. The result observer passes it
 * to updateView, which fills the SimpleAdapter rows, the progress bar and the warning banner.
 * onResume starts AutoUploadService once when the AutoUpload setting is on, and its upload-result
 * observer retries failed files. Leaving through the toolbar arrow removes the Realm listeners
 * before settings opens and this screen finishes.
 */
package com.dordeza.UVCCameraXacti.ui.camera_list

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.RealmTransactionMonitor
import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.CameraList
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.databinding.ActivityCameraListBinding
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModelFactory
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.utils.FileSizeUtils
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.view.LiveViewActivity
import com.dordeza.UVCCameraXacti.view.SettingActivity
import java.security.KeyStoreException

class CameraListActivity : AppCompatActivity() {
    private val TAG = "CameraListActivity"
    /**
     * All logging below is gated on this flag, which starts false and is never set elsewhere in
     * this class.
     */
    private var DEBUG = false
    private lateinit var binding: ActivityCameraListBinding
    private lateinit var cameraListViewModel: CameraListViewModel
    private lateinit var itemCtrlViewModel: ItemCtrlViewModel

    private var adapter: SimpleAdapter? = null
    /**
     * Backing rows for the SimpleAdapter; each map holds the four keys bound in onCreate, and
     * updateView appends to it before notifying the adapter.
     */
    private var cameraList = ArrayList<Map<String, String?>>()

    /**
     * Stays null until auto upload starts; a non-null value marks that the service and its upload
     * observer already exist.
     */
    private var autoUploadService: AutoUploadService? = null

    private lateinit var mToolbar: Toolbar
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mWarningLayout: ConstraintLayout
    private lateinit var mTopLayout: ConstraintLayout
    private lateinit var mWarningTextView: TextView
    private var mPlanCapacityTextView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        if (DEBUG) LogUtil.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        binding = ActivityCameraListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mToolbar = binding.toolbar
        mProgressBar = binding.progressbar
        mWarningLayout = binding.warningLayout
        mWarningTextView = binding.warningTextView
        mTopLayout = binding.topLayout
        val listView: ListView = binding.cameraListView
        val loading = binding.loading
        mPlanCapacityTextView = binding.planCapacityTextView
        // The bar works in percent, so the 0–100 value from updateView fills it exactly at 100.
        mProgressBar.max = 100
        setupToolbar(mToolbar)


        cameraListViewModel = ViewModelProvider(this, CameraListViewModelFactory())
            .get(CameraListViewModel::class.java)

        cameraListViewModel.cameraListFormState.observe(this@CameraListActivity, Observer {
            val formState = it ?: return@Observer
            if (DEBUG) {
                LogUtil.d(TAG, "form observe")
            }
        })

        // Stays null when the encrypted store cannot be opened; then no camera request is made and
        // only the reset dialog follows.
        var sharedPreference: SharedPreferences?
        try {
            sharedPreference = EncryptedSharedManager.create(getApplicationContext())
        }catch (e: KeyStoreException){
            if(DEBUG) LogUtil.w(TAG, "KeyStoreException occurred", e)
            sharedPreference = null
            // The dialog's action restarts LiveViewActivity and exits the process; see
            // errorResetMasterKey.
            errorResetMasterKey()
        }

        // Registered before cameras() is called so that request's result reaches it; success and
        // error both hide the loading indicator, but only success changes the list.
        cameraListViewModel.cameraListResult.observe(this@CameraListActivity, Observer {
            if (DEBUG) {
                LogUtil.d(TAG, "result observe")
            }
            val camerasResult = it ?: return@Observer
            loading.visibility = View.GONE
            if (camerasResult.success != null) {
                camerasResult.success!!.cameraList.items.forEach {
                    if (DEBUG) LogUtil.d(TAG, it.toString())
                }
                updateView(camerasResult.success!!.cameraList)
            }
            if (camerasResult.error != null) {
                if (DEBUG) {
                    LogUtil.d(TAG, "error")
                }
                if (DEBUG) LogUtil.d(TAG, getString(camerasResult.error!!))
            }
        })
        loading.visibility = View.VISIBLE
        // A missing token is sent as an empty string rather than skipping the request; with null
        // preferences nothing is requested and the loading indicator stays visible.
        sharedPreference?.getString("token", "")?.let { cameraListViewModel.cameras(it) }

        // Keys pair with the view IDs below by position, e.g. "using" fills textViewUsingCapacity
        // and "camera_name" fills textViewCameraName.
        val key = arrayOf("camera_id", "camera_serial", "using", "camera_name")
        adapter = SimpleAdapter(
            this,
            cameraList,
            R.layout.layout_camera_list_item,
            key,
            intArrayOf(R.id.textViewCameraId, R.id.textViewCameraSerial, R.id.textViewUsingCapacity, R.id.textViewCameraName)
        )

        listView.setAdapter(adapter)

    }

    override fun onDestroy() {
        super.onDestroy()
        if (DEBUG) LogUtil.d(TAG, "onDestroy")
        clearAutoUploadObjects()
        // Clears every ViewModel owned by this activity, including ItemCtrlViewModel when auto
        // upload was started.
        this.viewModelStore.clear()

    }

    /**
     * Each camera becomes a row of "#id", serial, name and a "used / quota" string, added before
     * one notifyDataSetChanged call. The plan area then takes one of three states: an empty list
     * shows the not-registered banner, a present organization sets the usage text and bar, and
     * otherwise the text and bar are reset and the banner hidden.
     */
    private fun updateView(cameraList: CameraList) {
        cameraList.items.forEach {
            if (DEBUG) LogUtil.d(TAG, it.toString())
            val item = mutableMapOf<String, String?>()
            val using =
                "${FileSizeUtils.humanReadableByte(it.item_filesize_total)} / ${FileSizeUtils.humanReadableByte(it.quota)} ${getString(R.string.cameras_camera_using)}"
            item["camera_id"] = "#${it.id}"
            item["camera_serial"] = it.camera_serial
            item["using"] = using
            item["camera_name"] = it.name
            this.cameraList.add(item)
        }
        adapter?.notifyDataSetChanged()

        if (cameraList.items.size == 0) {
            if (DEBUG) LogUtil.d(TAG, "not cameras")
            mWarningTextView.text = getString(R.string.errors_camera_not_registered)
            showWarningLayout()
        } else if (cameraList.organization != null) {
            val planCapacityStr =
                "${FileSizeUtils.humanReadableByte(cameraList.total_filesize)} / ${FileSizeUtils.humanReadableByte(
                    cameraList.organization!!.quota
                )} ${getString(R.string.cameras_camera_using)}"
            mPlanCapacityTextView?.text = planCapacityStr
            val totalFilesize = cameraList.total_filesize
            val quota = cameraList.organization!!.quota
            // Divides in Double so nothing truncates until the end: a total of 750 MB against a
            // 1000 MB quota gives 0.75 × 100 = 75, and 999 against 1000 gives 99, still under the
            // warning threshold. A zero quota with a positive total gives Infinity, which toInt
            // turns into Int.MAX_VALUE, so the quota-over branch runs.
            val progress = (totalFilesize.toDouble() / quota.toDouble() * 100).toInt()
            if (DEBUG) LogUtil.d(TAG, "progress:${progress}")
            mProgressBar.progress = progress
            // At or above 100 percent the bar and text switch to the warning style and the banner
            // appears.
            if (progress >= 100) {
                showQuotaOver()
            } else {
                mWarningLayout.visibility = View.GONE
            }
        } else {
            mPlanCapacityTextView?.text = ""
            mProgressBar.progress = 0
            mWarningLayout.visibility = View.GONE
        }
    }

    private fun showWarningLayout() {
        mWarningLayout.visibility = View.VISIBLE
        // Anchors the top layout below the banner so the now-visible warning pushes the content
        // down instead of overlapping it.
        val params = mTopLayout.layoutParams as ConstraintLayout.LayoutParams
        params.topToBottom = mWarningLayout.id
        mTopLayout.layoutParams = params
    }

    private fun showQuotaOver() {
        if (DEBUG) LogUtil.d(TAG, "quota over")
        mProgressBar.progressDrawable = getDrawable(R.drawable.progress_warning)
        mPlanCapacityTextView!!.setTextColor(getColor(R.color.colorError))
        showWarningLayout()
    }


    /**
     * Sets the title and the home arrow; the arrow's click opens settings instead of navigating
     * up.
     */
    private fun setupToolbar(toolbar: Toolbar) {
        with(toolbar) {
            this.setTitle(R.string.page_title_cameras_list)
            setSupportActionBar(this)
            supportActionBar?.run {
                this.setDisplayHomeAsUpEnabled(true)
                this.setDisplayShowHomeEnabled(true)
                toolbar.setNavigationOnClickListener(View.OnClickListener {
                    moveToSettingsActivity()
                })
            }
        }
    }

    /**
     * On confirmation, starts LiveViewActivity as the root of a new task and finishes this screen.
     * It then waits for open Realm transactions to be cancelled and ends the process with exit
     * code 0.
     */
    private fun errorResetMasterKey() {
        EncryptedSharedManager.resetDialog(this) {
            val intent = Intent(this, LiveViewActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
            RealmTransactionMonitor.cancelActiveTransactions {
                // Close the application
                Runtime.getRuntime().exit(0);
            }
        }
    }

    /**
     * Runs on every resume, but the service is built only while autoUploadService is still null.
     */
    override fun onResume() {
        super.onResume()
        executeAutoUpload()
    }

    override fun onPause() {
        super.onPause()
        // A finishing screen lets go of the listeners here, before the screen below resumes and
        // attaches its own.
        if (isFinishing) clearAutoUploadObjects()
    }

    private fun executeAutoUpload() {
        if(isAutoUpload()){
            initAutoUploadService()
        }
    }

    private fun isAutoUpload() : Boolean {
        // Reads the plain "appsettings" preferences, not the encrypted store, and treats a missing
        // key as off.
        val settings = getSharedPreferences("appsettings", MODE_PRIVATE)
        return settings.getBoolean("AutoUpload", false)
    }

    private fun initAutoUploadService() {
        if (autoUploadService == null) {
            itemCtrlViewModel = ViewModelProvider(
                this,
                ItemCtrlViewModelFactory()
            ).get(ItemCtrlViewModel::class.java)

            // setToken and observeRealm run right after construction, before the upload-result
            // observer is attached.
            autoUploadService = AutoUploadService(this, itemCtrlViewModel)
            autoUploadService!!.let {
                it.setToken()
                it.observeRealm()
            }


            // A successful result carries no error and passes through without action; a failure
            // retries only that file, found by its name.
            itemCtrlViewModel.uploadResult.observe(this@CameraListActivity, Observer {
                val uploadResult = it ?: return@Observer

                val exception = uploadResult.error?.exception

                // 権限エラーまたは不正なリクエストエラーの場合はリトライしない
                if (exception is BadRequestException || exception is UnauthorizedException) {
                    return@Observer
                }

                // 失敗の場合
                uploadResult.error?.let { error ->
                    autoUploadService!!.retryOneFileUpload(error.fileName)
                }
            })
        }
    }

    private fun moveToSettingsActivity() {
        // Removes the Realm listeners first so auto upload stops reacting to changes once this
        // screen is gone.
        clearAutoUploadObjects()
        intent = Intent(this, SettingActivity::class.java)
        // REORDER_TO_FRONT brings an existing settings instance forward instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        // runOnUiThread runs finish() at once when called on the UI thread, which the click
        // listener is.
        runOnUiThread { finish() }
    }

    private fun clearAutoUploadObjects() {
        if (autoUploadService != null) {
            // realmのリスナを解除しておく
            UploadObjects.removeAllObjectsChangeListener()
            UploadObjects.realm.removeAllChangeListeners()
            // Nulling the reference lets a later initAutoUploadService build a fresh service and
            // observer.
            autoUploadService = null
        }
    }
}
