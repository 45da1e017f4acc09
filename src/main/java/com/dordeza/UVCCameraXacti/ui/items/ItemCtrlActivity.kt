/*
 * Shows the locally stored file items from a Realm-backed shared list, uploads them to a server
 * one at a time, and lets the user upload or delete many items at once. onCreate builds the views,
 * dialogs and view models, then attaches Realm change listeners and observers for upload and
 * camera-list results. onStart reruns a Realm sync behind a waiting dialog, rebuilds the adapter
 * and requests the camera list with the stored token. Uploads form a chain: every Realm change
 * calls uploadCandidate, which starts the oldest waiting item only when none is uploading or
 * canceling. Bulk actions run as batched Realm transactions on an IO coroutine and then refresh
 * the UI on the main thread. State is shared through UploadObjects, BulkUploadAndDeleteManager and
 * the companion's filesToUpload set.
 */
package com.dordeza.UVCCameraXacti.ui.items

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.serenegiant.utils.UIThreadHelper
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.RealmTransactionMonitor
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.safeExecuteTransaction
import com.dordeza.UVCCameraXacti.application.RealmService
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.FileAlreadyUploadedException
import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.data.model.FileItemObjectStatus
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.databinding.ActivityItemctrlBinding
import com.dordeza.UVCCameraXacti.ui.camera_list.CameraListViewModel
import com.dordeza.UVCCameraXacti.ui.camera_list.CameraListViewModelFactory
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.ui.items.item_information.WrapContentLinearLayoutManager
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.utils.FileUtils
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.NetworkUtils
import com.dordeza.UVCCameraXacti.utils.OkHttpWrapper
import com.dordeza.UVCCameraXacti.utils.RealmDBRebuildManager
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.utils.UploadControlHelper
import com.dordeza.UVCCameraXacti.view.CameraSettingMenuActivity
import com.dordeza.UVCCameraXacti.view.LiveViewActivity
import com.dordeza.UVCCameraXacti.view.RestartActivity
import com.dordeza.UVCCameraXacti.view.SettingActivity

import dmax.dialog.SpotsDialog

import io.realm.Realm
import io.realm.Sort
import io.realm.kotlin.where

import java.io.File
import java.security.KeyStoreException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray

/**
 * Acts as the click listener for both selection fragments, so their buttons land in the
 * on...ButtonClicked methods below, and each of those feeds performBulkOperation.
 */
class ItemCtrlActivity : AppCompatActivity(),
    HasSelectedItemsFragment.OnHasSelectedItemsButtonClickListener,
    NoSelectedItemsFragment.OnNoSelectedItemsButtonClickListener {

    /**
     * Main-looper handler used for the delayed dialog dismissal and the delayed list scrolls;
     * onDestroy removes every pending message on it.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())

    /**
     * Pending dismissal of the waiting dialog after a sync. It is kept in a field so that a newer
     * sync completion or onStop can cancel it before it runs.
     */
    private var mRealmServiceSyncCompleteCallback: Runnable? = null

    private lateinit var mToolbar: Toolbar

    /**
     * True between onStart and onStop. The sync callback checks it, so a result that arrives after
     * onStop does not touch the hidden views.
     */
    private var isForeground = false

    /**
     * Set while syncFileItems runs, so the Realm change listeners leave the empty-text and list
     * visibility to the sync callback.
     */
    private var isRealmServiceSyncing = false

    lateinit var binding: ActivityItemctrlBinding
    lateinit var itemTouchHelper: ItemTouchHelper

    lateinit var waitingDialog: ConfirmDialog
    private lateinit var waitingSpotsDialog: SpotsDialog
    private lateinit var viewModel: ItemCtrlViewModel
    private lateinit var cameraListViewModel: CameraListViewModel

    private lateinit var realmService: RealmService

    /**
     * Login token read from encrypted preferences by setToken. An empty string means not logged
     * in, and it blocks camera requests, uploads and the re-adding of listeners.
     */
    private var token = ""

    private lateinit var mWarningLayout: ConstraintLayout
    private lateinit var mWarningTextView: TextView

    /**
     * The appsettings preferences are opened in onCreate, but the editor is created only in
     * onStart, so saveAutoUploadList writes nothing before the first onStart.
     */
    private var mPrefAppSettings: SharedPreferences? = null
    private var mPrefEditor: SharedPreferences.Editor? = null

    /**
     * Runs each time the screen becomes visible: it re-syncs the items, rebuilds the adapter over
     * UploadObjects.allObjects and asks for the camera list. The sync callback changes only
     * visibility, scroll position and the dialog.
     */
    override fun onStart() {
        LogUtil.i(TAG, "onStart")
        super.onStart()
        isForeground = true

        // sleep_mode defaults to 1, so the screen stays on unless the setting holds another value.
        // With no preferences the comparison is null == 1, which is false, so the flag is cleared.
        if (mPrefAppSettings?.getInt("sleep_mode", 1) == 1) {
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // The user cannot dismiss this dialog. It is closed only by the posted callback after the
        // sync or by onStop.
        waitingDialog.setCancelable(false)
        waitingDialog.show(
            supportFragmentManager,
            "ItemCtrlWaitDialogFragment"
        )

        isRealmServiceSyncing = true

        // get all file items to list
        realmService.syncFileItems(object : RealmService.SyncCallback {
            override fun onComplete() {
                LogUtil.d(TAG, "realmService sync onComplete")

                // After onStop this returns without changing any views, and isRealmServiceSyncing
                // stays true until a later sync completes.
                if (!isForeground) return

                binding.recyclerView.scrollToPosition(0)

                if (UploadObjects.allObjects.isEmpty()) {
                    LogUtil.d(TAG, "realmService.syncFileItems: isEmpty")

                    binding.emptyTextView.visibility = View.VISIBLE
                    binding.recyclerView.visibility = View.GONE
                } else {
                    LogUtil.d(TAG, "realmService.syncFileItems: Not Empty")

                    binding.emptyTextView.visibility = View.GONE
                    binding.recyclerView.visibility = View.VISIBLE
                }

                isRealmServiceSyncing = false

                // Cancel a still pending mRealmServiceSyncCompleteCallback
                mRealmServiceSyncCompleteCallback?.let { callback ->
                    mMainHandler.removeCallbacks(callback)
                    mRealmServiceSyncCompleteCallback = null
                }

                // The dialog closes one second after completion rather than at once. The tag
                // lookup means dismiss is called only while the dialog fragment is still attached,
                // for example not after onStop has already closed it.
                mRealmServiceSyncCompleteCallback = Runnable {
                    // close waitingDialog if it is displayed
                    supportFragmentManager.findFragmentByTag("ItemCtrlWaitDialogFragment")?.also {
                        waitingDialog.dismiss()
                    }

                    mRealmServiceSyncCompleteCallback = null
                }

                mMainHandler.postDelayed(mRealmServiceSyncCompleteCallback!!, 1000)
            }
        }, true)

        // Re-reads the stored token so that the adapter and requestCameras below use its current
        // value.
        setToken()

        mPrefEditor = mPrefAppSettings?.edit()
        LogUtil.i(TAG, "All Item count=" + UploadObjects.allObjects.size)

        // A new adapter is built on every start. The camera observer, the bulk operations and
        // requestCameras all cast recyclerView.adapter to this type, so it must stay a
        // FileItemObjectRecyclerViewAdapter.
        val adapter = FileItemObjectRecyclerViewAdapter(
            this,
            UploadObjects.allObjects,
            token,
            true
        )

        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = WrapContentLinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        // Must come after the adapter is assigned, because both paths of requestCameras end up
        // working on that adapter.
        requestCameras()
        // Re-attaches the allObjects listener only if a tab switch removed it earlier.
        allObjectsReAddListener()
    }

    /**
     * Builds the screen once: dialogs, view models and their observers, Realm listeners, the touch
     * helper, back handling and tabs. The binding must be inflated before setToken and
     * observeRealm, because both touch its views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        // Restart if the Realm DB is rebuilding or needs a rebuild
        if (RealmDBRebuildManager.isRealmRebuilding || RealmDBRebuildManager.isNeedRealmRebuild) {
            restartApp()
            finish()
            return
        }

        mPrefAppSettings =
            this.getSharedPreferences("appsettings", Context.MODE_PRIVATE)

        realmService = (application as XacApplication).realmService

        // The wait message becomes the text of the waiting dialog. onStart shows that dialog
        // during a sync, and it is later found again by its tag to be dismissed.
        val dialogCancelButtonString =
            getString(R.string.liveview_dialog_title_wait_msg)
        waitingDialog = ConfirmDialog.create(
            dialogCancelButtonString, "OK",
            dialogType = ConfirmDialog.DialogType.WO_BUTTON
        )
        // A separate spinner used only while bulk operations run; refreshUI dismisses it.
        waitingSpotsDialog = SpotsDialog(this, getString(R.string.liveview_dialog_title_wait))

        viewModel = ViewModelProvider(this, ItemCtrlViewModelFactory()).get(ItemCtrlViewModel::class.java)

        // Inflate the layout using view binding
        binding = ActivityItemctrlBinding.inflate(layoutInflater)

        mWarningLayout = binding.warningLayout
        mWarningTextView = binding.warningTextView

        // Set the content view to the binding's root view
        setContentView(binding.root)

        setVisibilityAllLayout(View.VISIBLE)

        /* toolbar */
        mToolbar = binding.toolbar
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(R.string.maintab_items)

        // Called before observeRealm because uploadCandidate, which observeRealm can reach, starts
        // an upload only when the token is non-empty.
        setToken()

        observeRealm()
        // observeRealm has just attached the listeners, so the flag that asks
        // allObjectsReAddListener to re-add them is cleared.
        UploadObjects.isRemovedListener = false

        // Add Observer of viewModel.uploadResult
        viewModel.uploadResult.observe(this@ItemCtrlActivity, androidx.lifecycle.Observer { uploadingState ->
                if (uploadingState == null) {
                    return@Observer
                }

                // A canceled upload (its exception message is exactly "Canceled") removes the file
                // name from the auto-upload list and from filesToUpload, so the file can be queued
                // again. The list is then persisted. A success likewise removes the name from the
                // auto-upload list and persists it.
                if (uploadingState.error != null) {
                    if (uploadingState.error.exception.message == "Canceled") {
                        uploadingState.error?.also { mError ->
                            UploadObjects.autoUploadFilesList.remove(mError.fileName)
                            filesToUpload.remove(mError.fileName)
                        }

                        saveAutoUploadList(UploadObjects.autoUploadFilesList)
                    }

                    // Bad-request and unauthorized errors reload the camera list and then show a
                    // toast or the warning banner. Both are skipped when not logged in. An
                    // already-uploaded file produces no reaction.
                    if (uploadingState.error.exception is BadRequestException) {
                        if (token != "") {
                            UIThreadHelper.runOnUiThread {
                                requestCameras()

                                val errorMsg =
                                    getString(R.string.errors_item_upload_failed)
                                showToast(errorMsg)
                            }
                        }
                    } else if (uploadingState.error.exception is UnauthorizedException) {
                        if (token != "") {
                            UIThreadHelper.runOnUiThread {
                                requestCameras()

                                showWarningLayout(R.string.items_unauthorized_upload)
                            }
                        }
                    } else if (uploadingState.error.exception is FileAlreadyUploadedException) {
                        //do nothing...
                    }
                }

                if (uploadingState.success != null) {
                    uploadingState.success?.also { mSuccess ->
                        UploadObjects.autoUploadFilesList.remove(mSuccess.name)
                    }

                    saveAutoUploadList(UploadObjects.autoUploadFilesList)
                }
            })

        // Camera list view model
        cameraListViewModel = ViewModelProvider(this, CameraListViewModelFactory()).get(CameraListViewModel::class.java)

        // Add Observer of cameraListViewModel.cameraListResult
        cameraListViewModel.cameraListResult.observe(this@ItemCtrlActivity, androidx.lifecycle.Observer { cameraListResult ->
            LogUtil.d(TAG, "cameraListViewModel observe")

            if (cameraListResult == null) {
                return@Observer
            }

            // On success the adapter gets the camera list. The banner then shows either that no
            // camera is registered or that the quota is reached. For example, item_filesize_total
            // 100 with quota 100 shows the capacity warning, while 99 does not.
            if (cameraListResult.success != null) {
                val adapter = binding.recyclerView.adapter as FileItemObjectRecyclerViewAdapter
                adapter.setCameras(cameraListResult.success!!.cameraList.items)
                adapter.notifyDataSetChanged()

                mMainHandler.postDelayed({
                    binding.recyclerView.scrollToPosition(0)
                }, 1000)

                if (cameraListResult.success!!.cameraList.items.size == 0) {
                    showWarningLayout(R.string.errors_camera_not_registered)
                    return@Observer
                }

                // Only the first camera's organization is used for the quota check.
                val organization = cameraListResult.success!!.cameraList.items.first().organization

                if (organization.item_filesize_total >= organization.quota) {
                    showWarningLayout(R.string.cameras_camera_warning_capacity)
                    return@Observer
                }
            }

            // Reached on a success with cameras under quota, and also when there is no success at
            // all, so an error result hides the banner as well.
            hideWarningLayout()

            if (cameraListResult.error != null) {
            }
        })

        // Created with zero drag and zero swipe directions, so the helper neither moves rows nor
        // swipes them away.
        val itemTouchCallback = object : ItemTouchHelper.SimpleCallback(0, 0) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        }
        itemTouchHelper = ItemTouchHelper(itemTouchCallback)
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)

        // Fragment Lifecycle Callbacks Registration
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, true)

        // Back goes to LiveViewActivity, reordering it to the front, only when no fragment is
        // attached. Otherwise it pops the back-stack entry added when the selection fragment
        // opened.
        onBackPressedDispatcher.addCallback(this@ItemCtrlActivity) {
            LogUtil.i(TAG, "onBackPressed")

            if (supportFragmentManager.fragments.isEmpty()) {
                val intent = Intent(
                    applicationContext,
                    LiveViewActivity::class.java
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
            } else {
                // If there is a Fragment, execute back stack processing
                supportFragmentManager.popBackStack()
            }
        }

        // Set icon images and text colors for each tab, and add click listener
        setTabListeners()
    }

    /**
     * When logged in, this asks the view model for cameras, and the observer in onCreate then
     * refreshes the adapter. When logged out, no request is made, so the adapter is notified and
     * scrolled to the top directly after one second.
     */
    private fun requestCameras() {
        if (token != "") {
            cameraListViewModel.cameras(token)
        } else {
            // Not logged in
            mMainHandler.postDelayed({
                (binding.recyclerView.adapter as? FileItemObjectRecyclerViewAdapter)?.apply {
                    notifyDataSetChanged()
                }

                binding.recyclerView.scrollToPosition(0)
            }, 1000)
        }
    }

    private fun showToast(errorMsg: String) {
        val toast = Toast.makeText(
            applicationContext,
            errorMsg,
            Toast.LENGTH_SHORT
        )
        toast.show()
    }

    override fun onResume() {
        LogUtil.i(TAG, "onResume")
        super.onResume()
    }

    override fun onPause() {
        LogUtil.i(TAG, "onPause")
        super.onPause()
    }

    /**
     * Aborts the sync, cancels any pending dismissal, closes the dialog and hides both list views,
     * so the next onStart starts blank. isForeground is cleared before the superclass call.
     */
    override fun onStop() {
        LogUtil.i(TAG, "onStop")

        realmService.abortSync()

        mRealmServiceSyncCompleteCallback?.also { callback ->
            mMainHandler.removeCallbacks(callback)
            mRealmServiceSyncCompleteCallback = null
        }

        // close waitingDialog if it is displayed
        supportFragmentManager.findFragmentByTag("ItemCtrlWaitDialogFragment")?.also {
            waitingDialog.dismiss()
        }

        binding.emptyTextView.visibility = View.GONE
        binding.recyclerView.visibility = View.GONE

        isForeground = false

        super.onStop()
    }

    /**
     * Removes the listeners from UploadObjects.realm before closing it. The auto-upload list is
     * saved only when allAutoUploadSetting is true, and the write goes through the editor created
     * in onStart.
     */
    override fun onDestroy() {
        LogUtil.i(TAG, "onDestroy")

        // Remove all listeners
        UploadObjects.realm.run {
            removeAllChangeListeners()
            close()
        }

        mPrefAppSettings?.also {
            if (it.getBoolean("allAutoUploadSetting", false)) {
                saveAutoUploadList(UploadObjects.autoUploadFilesList)
            }
        }

        // Clear the hashMapViewModel
        ItemCtrlViewModelFactory.hashMapViewModel.clear()

        // Remove all pending Runnables from mMainHandler.
        mMainHandler.removeCallbacksAndMessages(null)

        // Remove Fragment Lifecycle Callbacks
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)

        super.onDestroy()
    }

    /**
     * Replaces the bulk_deletion item with a custom action view. A custom action view does not
     * send its clicks to onOptionsItemSelected by itself, so its click listener forwards them.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.item_ctrl_menu, menu)

        val deleteItem = mToolbar.menu.findItem(R.id.bulk_deletion)
        deleteItem?.apply {
            setActionView(R.layout.layout_bulk_delete)

            val actionView = this.actionView
            actionView?.setOnClickListener {
                this@ItemCtrlActivity.onOptionsItemSelected(this)
            }

            val iconImageView = actionView?.findViewById<ImageView>(R.id.iconImageView)
            val textView = actionView?.findViewById<TextView>(R.id.textView)

            iconImageView?.setImageResource(R.drawable.baseline_collections_24)
            textView?.text = this@ItemCtrlActivity.getString(R.string.page_title_operate_collection)
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * bulk_deletion opens one of two selection fragments; refresh clears the selection and reloads
     * the cameras. Both cases fall through to the superclass call.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.bulk_deletion -> {
                // With nothing selected, both maps are rebuilt from Realm on every open and their
                // sizes go to NoSelectedItemsFragment. Otherwise HasSelectedItemsFragment gets the
                // selection count; for example, 3 selected items pass itemCount 3. isLogin in both
                // is true only when the token is non-empty.
                val fragment: Fragment = if (BulkUploadAndDeleteManager.selectedItemsMap.isEmpty()) {
                    addUnUploadedItemsToMap()
                    addUploadedItemsToMap()
                    NoSelectedItemsFragment().apply {
                        arguments = Bundle().apply {
                            putBoolean("isLogin", token.isNotEmpty())
                            putInt("uploadedItemCount", BulkUploadAndDeleteManager.uploadedItemsMap.size)
                            putInt("unUploadedItemCount", BulkUploadAndDeleteManager.unUploadedItemsMap.size)
                        }
                        setButtonClickListener(this@ItemCtrlActivity)
                    }
                } else {
                    HasSelectedItemsFragment().apply {
                        arguments = Bundle().apply {
                            putBoolean("isLogin", token.isNotEmpty())
                            putInt("itemCount", BulkUploadAndDeleteManager.selectedItemsMap.size)
                        }
                        setButtonClickListener(this@ItemCtrlActivity)
                    }
                }

                // Added to the back stack so that the back callback pops it. The container is made
                // visible here, and fragmentLifecycleCallbacks hides it again when this tagged
                // fragment's view is destroyed.
                supportFragmentManager.beginTransaction().apply {
                    replace(R.id.fragment_container, fragment, SELECT_ITEM_FRAGMENT_TAG)
                    addToBackStack(null)
                    commit()
                }
                binding.fragmentContainer.visibility = View.VISIBLE
            }

            // Drops the current selection and reloads the cameras, whose observer notifies the
            // adapter again. refreshOptionsMenu goes through this branch after the clear button
            // and after every bulk operation.
            R.id.refresh -> {
                UIThreadHelper.runOnUiThread {
                    BulkUploadAndDeleteManager.selectedItemsMap.clear()
                    requestCameras()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setVisibilityAllLayout(visibility: Int) {
        binding.bottomBar.layoutTabItemctrl.visibility = visibility
        binding.bottomBar.layoutTabLiveview.visibility = visibility
        binding.bottomBar.layoutTabSetting.visibility = visibility
    }

    /**
     * Marks the item tab as current with the blue icon and text, and wires up the other two tabs.
     * Both tabs remove the allObjects listeners and clear the selection before leaving;
     * allObjectsReAddListener in onStart restores the listener on return.
     */
    private fun setTabListeners() {
        binding.bottomBar.layoutTabItemctrl.orientation = LinearLayout.VERTICAL
        binding.bottomBar.layoutTabSetting.orientation = LinearLayout.VERTICAL
        binding.bottomBar.layoutTabLiveview.orientation = LinearLayout.VERTICAL

        binding.bottomBar.ivTabItemctrl.setImageResource(R.drawable.item_ctrl_blue)

        binding.bottomBar.tvTabItemctrl.setTextColor(Color.parseColor("#0099FF"))

        binding.bottomBar.layoutTabSetting.setOnClickListener {
            LogUtil.d(TAG, "Setting Tab Clicked")

            removeAllObjectsChangeListener()

            BulkUploadAndDeleteManager.selectedItemsMap.clear()

            val intent = Intent(
                this@ItemCtrlActivity,
                SettingActivity::class.java
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
        }

        binding.bottomBar.layoutTabLiveview.setOnClickListener {
            LogUtil.d(TAG, "Liveview Tab Clicked")

            removeAllObjectsChangeListener()

            BulkUploadAndDeleteManager.selectedItemsMap.clear()

            // If the resolution or frame rate differs from what LiveViewActivity last used, the
            // app restarts instead of reopening live view.
            val isResFpsChanged = checkResFpsChanged()
            if (isResFpsChanged) {
                restartApp()
            } else {
                val intent = Intent(
                    this@ItemCtrlActivity,
                    LiveViewActivity::class.java
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
            }
        }
    }

    /**
     * Reads the token and organization name from encrypted preferences. The organization row is
     * shown only when logged in, the network is active and the name is non-empty; for example, a
     * stored name Sales is shown as [ Sales ].
     */
    private fun setToken() {
        var organizationName: String?
        try {
            val preferences = EncryptedSharedManager.create(applicationContext)

            // If getString returns null, the method returns before any view is touched, and token
            // keeps its previous value.
            token = preferences.getString("token", "") ?: return

            // Offline, the organization row is hidden even when logged in, but the token is still
            // kept.
            if (token != "" && NetworkUtils.isNetworkActive()) {
                organizationName = preferences.getString("organization_name", "")
                if (organizationName != null) {
                    if (organizationName != "") {
                        organizationName = "[ $organizationName ]"
                    }
                    when (organizationName) {
                        "" -> {
                            binding.divider1.visibility = View.GONE
                            binding.organizationName.visibility = View.GONE
                            binding.divider2.visibility = View.GONE
                        }
                        else -> {
                            binding.divider1.visibility = View.VISIBLE
                            binding.organizationName.visibility = View.VISIBLE
                            binding.organizationName.text = organizationName
                            binding.divider2.visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                binding.divider1.visibility = View.GONE
                binding.organizationName.visibility = View.GONE
                binding.divider2.visibility = View.GONE
            }
        } catch (e: KeyStoreException) {
            // A KeyStoreException while opening the encrypted preferences leads to the reset
            // dialog instead of propagating.
            errorResetMasterKey()
        }
    }

    // Shows the reset dialog when the encrypted preferences cannot be opened
    private fun errorResetMasterKey() {
        // After the dialog's action runs, live view starts as a new task with the old task
        // cleared, this activity finishes, and active Realm transactions are canceled.
        EncryptedSharedManager.resetDialog(this) {
            val intent = Intent(
                this@ItemCtrlActivity,
                LiveViewActivity::class.java
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            RealmTransactionMonitor.cancelActiveTransactions { }
        }
    }

    /**
     * Sets the banner text and re-anchors the top of the list below the banner so that the two do
     * not overlap.
     */
    private fun showWarningLayout(id: Int) {
        mWarningTextView.text = getString(id)

        mWarningLayout.visibility = View.VISIBLE

        val params = binding.recyclerView.layoutParams as ConstraintLayout.LayoutParams
        params.topToBottom = mWarningLayout.id
        binding.recyclerView.layoutParams = params
    }

    /**
     * Returns early if the banner is already gone. Otherwise the list is anchored under the
     * organization name when that is visible, or under the toolbar.
     */
    private fun hideWarningLayout() {
        if (mWarningLayout.visibility == View.GONE) return

        mWarningLayout.visibility = View.GONE

        val params = binding.recyclerView.layoutParams as ConstraintLayout.LayoutParams
        when (binding.organizationName.visibility) {
            View.VISIBLE -> {
                params.topToBottom = binding.organizationName.id
            }
            else -> {
                params.topToBottom = mToolbar.id
            }
        }
        binding.recyclerView.layoutParams = params
    }

    /**
     * Picks the next upload and is skipped entirely while uploads are interrupted or the network
     * is unstable. After one second it queries three things: the newest Uploading item by creation
     * date, the WaitingUpload item with the smallest uploadSelectDateString, and all Canceling
     * items. Only one upload runs at a time.
     */
    private fun uploadCandidate() {
        if (UploadControlHelper.getInstance().uploadState != UploadControlHelper.UploadState.INTERRUPTION &&
            !UploadControlHelper.getInstance().isNetworkUnstable) {
            // Each call launches its own delayed check. makeUpload skips any name already in
            // filesToUpload, so overlapping checks cannot queue the same file twice.
            CoroutineScope(Dispatchers.Main).launch {
                delay(1000)

                val uploadingObj = UploadObjects.realm
                    .where(FileItemObject::class.java)
                    .equalTo("status", "Uploading")
                    .sort("creationDateString", Sort.DESCENDING)
                    .findFirst()

                val uploadObj = UploadObjects.realm
                    .where(FileItemObject::class.java)
                    .equalTo("status", "WaitingUpload")
                    .sort("uploadSelectDateString", Sort.ASCENDING)
                    .findFirst()

                val cancelingObjects = UploadObjects.realm
                    .where(FileItemObject::class.java)
                    .equalTo("status", "Canceling")
                    .findAll()

                // Start the next upload only when nothing is uploading or canceling
                if (token != "" && uploadObj != null && uploadingObj == null && cancelingObjects.isEmpty()) {
                    makeUpload(token, uploadObj.urlString, uploadObj.infUrlString)
                }
            }
        }
    }

    /**
     * Repairs leftover state and then attaches listeners. If nothing is actually uploading, an
     * item still marked Uploading is reset to WaitingUpload and the queue is tried. Items left in
     * Canceling become Suspended and are removed from filesToUpload.
     */
    private fun observeRealm() {
        if (!UploadingState.isUploading) {
            UploadObjects.uploadingFirstObject?.also { uploadingObj ->
                UploadObjects.realm.safeExecuteTransaction {
                    uploadingObj.status = FileItemObjectStatus.WaitingUpload.name
                }
            }

            if (UploadObjects.waitUploadingFirstObject != null) {
                uploadCandidate()
            }
        }

        for (cancelingObj in UploadObjects.cancelingObjects) {
            filesToUpload.remove(cancelingObj.name)
            UploadObjects.realm.safeExecuteTransaction {
                cancelingObj.status = FileItemObjectStatus.Suspended.name
            }
        }

        // Every change to the item list retries the upload queue, which is how a finished upload
        // leads to the next one. Visibility is updated only when no sync is running.
        UploadObjects.allObjects.addChangeListener { results, _ ->
            uploadCandidate()

            if (!isRealmServiceSyncing) {
                if (results.isEmpty()) {
                    binding.emptyTextView.visibility = View.VISIBLE
                    binding.recyclerView.visibility = View.GONE
                } else {
                    binding.emptyTextView.visibility = View.GONE
                    binding.recyclerView.visibility = View.VISIBLE
                }
            }
        }

        // As soon as any item is Canceling, all such items are set to Suspended and every OkHttp
        // call is canceled. An IllegalStateException from the transaction or from the cancel is
        // swallowed.
        UploadObjects.cancelingObjects.addChangeListener { results, _ ->
            if (results.isNotEmpty()) {
                try {
                    UploadObjects.realm.safeExecuteTransaction {
                        results.forEach { canceledObj ->
                            canceledObj.status = FileItemObjectStatus.Suspended.name
                        }
                    }
                    OkHttpWrapper.cancelAll()
                } catch (e: IllegalStateException) {
                    // ignored
                }
            }
        }
    }

    /**
     * Queues one file through the view model, whose result arrives in the uploadResult observer.
     * The value from FileUtils.getFileName is the key in filesToUpload. It stays there until a
     * cancel result, a canceling item in observeRealm, or a selected bulk upload removes it.
     */
    private fun makeUpload(token: String, urlString: String, infUrlString: String) {
        hideWarningLayout()

        val file = File(urlString)
        val infFile = File(infUrlString)
        val fileName = FileUtils.getFileName(file)

        // Skip files that are already queued for upload
        if (!filesToUpload.contains(fileName)) {
            filesToUpload.add(fileName)
            viewModel.upload(token, file, infFile, fileName)
        }
    }

    /**
     * Undoes removeAllObjectsChangeListener after a tab switch. Only when logged in and the
     * removed flag is set, it retries the queue at once and attaches the same listener that
     * observeRealm attaches. isRemovedListener is cleared as soon as that listener is added, and
     * again when it fires.
     */
    private fun allObjectsReAddListener() {
        if (token != "" && UploadObjects.isRemovedListener) {
            uploadCandidate()
            UploadObjects.isRemovedListener = false

            UploadObjects.allObjects.addChangeListener { results, _ ->
                uploadCandidate()
                UploadObjects.isRemovedListener = false

                if (!isRealmServiceSyncing) {
                    if (results.isEmpty()) {
                        binding.emptyTextView.visibility = View.VISIBLE
                        binding.recyclerView.visibility = View.GONE
                    } else {
                        binding.emptyTextView.visibility = View.GONE
                        binding.recyclerView.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Runs only when logged in. It detaches the allObjects listener through UploadObjects and the
     * Realm's own listeners, then sets the flag that allObjectsReAddListener reads.
     */
    private fun removeAllObjectsChangeListener() {
        if (token != "") {
            UploadObjects.removeAllObjectsChangeListener()
            UploadObjects.realm.removeAllChangeListeners()
            UploadObjects.isRemovedListener = true
        }
    }

    /**
     * Stores the names as a JSON array string under autoUploadFilesList using a synchronous
     * commit; for example, two names A and B are saved as ["A","B"]. Nothing is saved if
     * mPrefEditor is still null.
     */
    private fun saveAutoUploadList(list: ArrayList<String>) {
        val jsonArray = JSONArray()
        for (listItem in list) {
            jsonArray.put(listItem)
        }

        mPrefEditor?.also {
            it.run {
                putString("autoUploadFilesList", jsonArray.toString())
            }

            it.commit()
        }
    }

    /**
     * Cancels active Realm transactions first and starts RestartActivity only in their completion
     * callback, using the application context.
     */
    private fun restartApp() {
        LogUtil.i(TAG, "restartApp!")

        RealmTransactionMonitor.cancelActiveTransactions {
                applicationContext.apply {
                    startActivity(RestartActivity.createIntent(this))
                }
        }
    }

    /**
     * True when the stored resolution or frame rate differs from the values LiveViewActivity last
     * recorded, or when the settings menu flagged a change. When nothing is stored, FULL_HD and
     * FPS30 are the values compared.
     */
    private fun checkResFpsChanged(): Boolean {
        val camSettings: SharedPreferences =
            getSharedPreferences(
                "CameraSettings",
                Context.MODE_PRIVATE
            )

        val resol: Int = camSettings.getInt(
            "resolution",
            SettingManager.CameraResolution.FULL_HD.value
        )
        val resolutionOrFpsModified: Boolean =
            CameraSettingMenuActivity.resolutionOrFpsModified
        val fps: Int = camSettings.getInt(
            "fps",
            SettingManager.CameraFrameRate.FPS30.value
        )
        return LiveViewActivity.previousResolution != resol ||
                LiveViewActivity.previousFrameRate != fps || resolutionOrFpsModified
    }

    // region implements HasSelectedItemsFragment.OnHasSelectedItemsButtonClickListener
    override fun onHasSelectedItemsClearButtonClicked() {
        // After the selection is cleared, the refresh action runs, so the camera list and the
        // adapter reload.
        BulkUploadAndDeleteManager.selectedItemsMap.clear()

        refreshOptionsMenu()
    }

    /**
     * The spinner cannot be canceled, and refreshUI dismisses it when all batches end.
     * filesToUpload is emptied first so that makeUpload does not skip selected files left there by
     * earlier uploads.
     */
    override fun onHasSelectedItemsUploadButtonClicked() {
        waitingSpotsDialog.setCancelable(false)
        waitingSpotsDialog.show()

        filesToUpload.clear()

        val operation: (FileItemObject, Realm) -> Unit = { item, realm ->
            val adapter = binding.recyclerView.adapter as FileItemObjectRecyclerViewAdapter
            adapter.uploadItemByFilename(item, realm)
        }

        performBulkOperation(BulkUploadAndDeleteManager.selectedItemsMap, operation, "hasSelected_upload")
    }

    override fun onHasSelectedItemsDeleteButtonClicked() {
        waitingSpotsDialog.setCancelable(false)
        waitingSpotsDialog.show()

        val operation: (FileItemObject, Realm) -> Unit = { item, realm ->
            val adapter = binding.recyclerView.adapter as FileItemObjectRecyclerViewAdapter
            adapter.removeItemByFilename(item, realm)
        }

        performBulkOperation(BulkUploadAndDeleteManager.selectedItemsMap, operation, "hasSelected_delete")
    }
    // endregion

    // region implements NoSelectedItemsFragment.OnNoSelectedItemsButtonClickListener
    override fun onNoSelectedItemsUploadButtonClicked() {
        waitingSpotsDialog.setCancelable(false)
        waitingSpotsDialog.show()

        val operation: (FileItemObject, Realm) -> Unit = { item, realm ->
            val adapter = binding.recyclerView.adapter as FileItemObjectRecyclerViewAdapter
            adapter.uploadItemByFilename(item, realm)
        }

        // Acts on every uploadable item gathered when NoSelectedItemsFragment was opened.
        performBulkOperation(BulkUploadAndDeleteManager.unUploadedItemsMap, operation, "noSelected_upload")
    }

    override fun onNoSelectedItemsDeleteButtonClicked() {
        waitingSpotsDialog.setCancelable(false)
        waitingSpotsDialog.show()

        val operation: (FileItemObject, Realm) -> Unit = { item, realm ->
            val adapter = binding.recyclerView.adapter as FileItemObjectRecyclerViewAdapter
            adapter.removeItemByFilename(item, realm)
        }

        // Deletes only the items in Uploaded status, as gathered by addUploadedItemsToMap.
        performBulkOperation(BulkUploadAndDeleteManager.uploadedItemsMap, operation, "noSelected_delete")
    }
    // endregion

    // Runs the refresh menu action
    private fun refreshOptionsMenu() {
        // Finds the refresh item on the toolbar menu and sends it through onOptionsItemSelected.
        // If the menu has no such item, nothing happens.
        val menu = mToolbar.menu
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.refresh) {
                onOptionsItemSelected(item)
                break
            }
        }
    }

    /**
     * Splits the item names into batches of 100 and runs each batch in its own transaction on a
     * Realm opened on the IO thread. Each item is fetched again by name there, because Realm
     * objects cannot cross threads, and names no longer found are skipped. For example, 250 keys
     * run as 0–99, 100–199 and 200–249. An exception stops the remaining batches, but batches
     * already committed stay, and refreshUI still runs.
     */
    private fun performBulkOperation(itemsMap: Map<String, FileItemObject>, operation: (FileItemObject, Realm) -> Unit, operationType: String) {
        val batchSize = 100
        val itemKeys = itemsMap.keys.toList()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                Realm.getDefaultInstance().use { realm ->
                    for (i in itemKeys.indices step batchSize) {
                        val batchKeys = itemKeys.subList(i, minOf(i + batchSize, itemKeys.size))
                        realm.executeTransaction { bgRealm ->
                            batchKeys.forEach { key ->
                                // Re-acquire the item in this thread's Realm
                                bgRealm.where<FileItemObject>().equalTo("name", key).findFirst()?.also { realmItem ->
                                    operation(realmItem, bgRealm)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtil.d(TAG, "Error during bulk operation: ${e.message}")
            }

            refreshUI()
        }
    }

    /**
     * Switches to the main thread to dismiss the spinner, trigger the refresh action, and set the
     * visibility of the empty text and the list. A null adapter gives null == 0, which is false,
     * so the list counts as non-empty.
     */
    suspend fun refreshUI() {
        withContext(Dispatchers.Main) {
            waitingSpotsDialog.dismiss()
            refreshOptionsMenu()
            // Check the item count from the adapter
            val isEmpty = binding.recyclerView.adapter?.itemCount == 0
            binding.emptyTextView.visibility = if (isEmpty) View.VISIBLE else View.GONE
            binding.recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
            LogUtil.d("BulkOperation", "performBulkOperation: Operation complete. RecyclerView empty = $isEmpty")
        }
    }

    /**
     * With a status, this collects items of that status; without one, every item that is not
     * Uploaded. For items that are not uploaded, those whose isEnableUpload is false are skipped.
     * Items are visited newest first and keyed by name, so a duplicate name keeps the item visited
     * last.
     */
    private fun addItemsToMap(status: FileItemObjectStatus? = null, isUploaded: Boolean, map: MutableMap<String, FileItemObject>) {
        var query = UploadObjects.realm.where<FileItemObject>()
            .sort("creationDateString", Sort.DESCENDING)

        if (status != null) {
            query = query.equalTo("status", status.name)
        } else {
            query = query.notEqualTo("status", "Uploaded")
        }

        query.findAll().forEach { item ->
            if (!isUploaded && !item.isEnableUpload) return@forEach
            map[item.name] = item
        }
    }

    // Items that are not uploaded yet and can be uploaded
    private fun addUnUploadedItemsToMap() {
        BulkUploadAndDeleteManager.unUploadedItemsMap.clear()
        addItemsToMap(isUploaded = false, map = BulkUploadAndDeleteManager.unUploadedItemsMap)
    }

    /**
     * Uploaded items skip the isEnableUpload check because isUploaded is true.
     */
    private fun addUploadedItemsToMap() {
        BulkUploadAndDeleteManager.uploadedItemsMap.clear()
        addItemsToMap(FileItemObjectStatus.Uploaded, true, BulkUploadAndDeleteManager.uploadedItemsMap)
    }

    /**
     * Hides the fragment container once the selection fragment's view is destroyed, whether by a
     * back press or a replacement. The other two callbacks only log.
     */
    private val fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentViewDestroyed(fm, f)
            LogUtil.d("FragmentLifecycle", "Fragment view destroyed: ${f.javaClass.simpleName}, Tag: ${f.tag}")
            if (f.tag == SELECT_ITEM_FRAGMENT_TAG) {
                binding.fragmentContainer.visibility = View.GONE
            }
        }

        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentDestroyed(fm, f)
            LogUtil.d("FragmentLifecycle", "Fragment destroyed: ${f.javaClass.simpleName}, Tag: ${f.tag}")
        }

        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            super.onFragmentDetached(fm, f)
            LogUtil.d("FragmentLifecycle", "Fragment detached: ${f.javaClass.simpleName}, Tag: ${f.tag}")
        }
    }

    /**
     * The companion members belong to the class rather than to an instance, so filesToUpload
     * outlives any single activity instance and is shared between instances.
     */
    companion object {
        private const val TAG = "ItemCtrlActivity"
        private const val SELECT_ITEM_FRAGMENT_TAG = "SelectItemFragment"

        val filesToUpload: HashSet<String> = HashSet()
        var isUploadTransactionComplete = false

        private const val DEBUG = false
    }
}
