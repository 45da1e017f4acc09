/*
 * Coordinates file uploads by rewriting the status of FileItemObject records in Realm, through one
 * process-wide instance. Public calls switch between normal and interrupted upload while auto
 * upload runs without one-touch upload, queue or cancel files on remote-control start and stop,
 * and move queued work back to local on cancellation. An interruption marks the current or next
 * item Canceling and saves its name in resumeObjectFileName, so the later switch back to normal
 * can requeue it. When the network is reported unstable, failed items are requeued and a
 * CheckNetworkStatusManager polls user information with the token until a request succeeds.
 * Database work runs on background coroutines, each opening and closing its own Realm instance.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.content.SharedPreferences
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.safeExecuteTransaction
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.data.UserInformationDataSource
import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.data.model.FileItemObjectStatus
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlActivity
import io.realm.Realm
import io.realm.Sort
import io.realm.exceptions.RealmException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The constructor is private, so the upload state, the saved resume name and the network flag are
 * shared by every caller of getInstance.
 */
class UploadControlHelper private constructor() {
    private val mPrefAppSettings: SharedPreferences =XacApplication.context.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
    /**
     * Changes only when one-touch upload is disabled and the requested state differs. It is forced
     * back to NORMAL_UPLOAD whenever one-touch upload is enabled.
     */
    var uploadState: UploadState = UploadState.NORMAL_UPLOAD
    /**
     * Set by the INTERRUPTION branch and cleared only after the named record is found again and
     * requeued.
     */
    var resumeObjectFileName: String? = null
    var isNetworkUnstable = false
    /**
     * Replaced on each startNetworkStatusCheck and set to null by the polling loop once a request
     * succeeds.
     */
    private var mCheckNetworkStatusManager: CheckNetworkStatusManager? = null
    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    /**
     * Wait in milliseconds between polls, so a failed check is retried after about ten seconds
     * plus the request time.
     */
    private var mCheckNetworkStatusIntervalTime = 10000L


    /**
     * Both preferences default to false when missing, so an unset AutoUpload always yields false
     * here.
     */
    private fun isOneTouchingUploadDisabled(): Boolean {
        // Auto upload is on while one-touch upload is off
        return mPrefAppSettings.getBoolean("AutoUpload",false) && !mPrefAppSettings.getBoolean("oneTouchUpload",false)
    }

    /**
     * Handle upload based on one-touch upload status
     * @param uploadState
     */
    private fun handleUploadBasedOnOneTouchStatus(uploadState: UploadState) {
        // use and let are inline, so the early return below leaves the whole method and still
        // closes the Realm.
        Realm.getDefaultInstance().use { realm ->
            try {
                when (uploadState) {
                    // Example: one video is Uploading and another item is waiting. The video is
                    // chosen, set to Canceling with progress 0, and its name is saved.
                    UploadState.INTERRUPTION -> {
                        // Find object uploading or waiting upload
                        val uploadingObject = realm.where(FileItemObject::class.java)
                            .equalTo("status", "Uploading")
                            .equalTo("type", "Video")
                            .sort("creationDateString", Sort.DESCENDING)
                            .findFirst()

                        // When no video is uploading, the waiting item of any type with the
                        // earliest uploadSelectDateString is taken instead.
                        val workingSelectedObject = uploadingObject ?: realm.where(FileItemObject::class.java)
                            .equalTo("status", "WaitingUpload")
                            .sort("uploadSelectDateString", Sort.ASCENDING)
                            .findFirst()

                        // If neither query finds an item, nothing changes and the saved resume
                        // name keeps its old value.
                        workingSelectedObject?.let { selectedObject ->
                            // If object uploading is complete, do nothing
                            if (selectedObject.statusEnum == FileItemObjectStatus.Uploading
                                && ItemCtrlActivity.isUploadTransactionComplete
                            ) return

                            // The three writes share one transaction, so they are committed
                            // together.
                            realm.safeExecuteTransaction {
                                selectedObject.statusEnum = FileItemObjectStatus.Canceling
                                selectedObject.uploadSelectDateString = ""
                                selectedObject.uploadProgress = 0
                            }
                            resumeObjectFileName = selectedObject.name
                        }
                    }
                    else -> {
                        // Resume uploading object if exists
                        resumeObjectFileName?.let { fileName ->
                            val resumeObject = realm.where(FileItemObject::class.java)
                                .equalTo("name", fileName)
                                .findFirst()

                            // The inner let yields null when no record has the saved name. In that
                            // case the elvis branch below also runs, and the stale name is kept.
                            resumeObject?.let { obj ->
                                realm.safeExecuteTransaction {
                                    obj.statusEnum = FileItemObjectStatus.WaitingUpload
                                }
                                resumeObjectFileName = null
                            }
                        } ?: run {
                            // Reached when no resume name is saved, or when the saved name matched
                            // no record. Only videos are picked here, earliest selection first.
                            val nextObject = realm.where(FileItemObject::class.java)
                                .equalTo("status", "WaitingUpload")
                                .equalTo("type", "Video")
                                .sort("uploadSelectDateString", Sort.ASCENDING)
                                .findFirst()

                            // Two separate commits move the item out of WaitingUpload and back.
                            // Code that reacts to status changes therefore sees a fresh transition
                            // to WaitingUpload, even though the final value is unchanged.
                            nextObject?.let { obj ->
                                realm.safeExecuteTransaction {
                                    obj.statusEnum = FileItemObjectStatus.InLocal
                                }
                                realm.safeExecuteTransaction {
                                    obj.statusEnum = FileItemObjectStatus.WaitingUpload
                                }
                            }
                        }
                    }
                }
            } catch (e: RealmException) {
                // Handle realm errors
                LogUtil.e(TAG, "Realm error in handleUploadBasedOnOneTouchStatus", e)
            } catch (e: Exception) {
                // Handle other errors
                LogUtil.e(TAG, "Error in handleUploadBasedOnOneTouchStatus", e)
            }
        }
    }

    /**
     * Start checking network status
     * @param token
     */
    private fun startNetworkStatusCheck(token: String) {
        // Move objects in error back to waiting upload
        Realm.getDefaultInstance().use { realm ->
            try {
                // Every OnError item is set to WaitingUpload inside one transaction.
                val uploadingObjects = realm.where(FileItemObject::class.java).equalTo("status", "OnError").findAll()
                realm.safeExecuteTransaction {
                    for (fileItem: FileItemObject? in uploadingObjects) {
                        fileItem?.let {
                            it.statusEnum = FileItemObjectStatus.WaitingUpload
                        }
                    }
                }
            } catch (e: RealmException) {
                // Handle realm errors
                LogUtil.e(TAG, "Realm error in startNetworkStatusCheck", e)
            } catch (e: Exception) {
                // Handle other errors
                LogUtil.e(TAG, "Error in startNetworkStatusCheck", e)
            }
        }
        // Start checking network status
        // Runs after the requeue above has finished. Each call stops the previous manager's
        // polling, builds a new manager and replaces the field.
        mCheckNetworkStatusManager?.cancel()
        val manager = CheckNetworkStatusManager(token)
        mCheckNetworkStatusManager = manager
        coroutineScope.launch {
            // checkNetworkStatus launches the polling job and returns without waiting for
            // recovery.
            manager.checkNetworkStatus()
        }
    }

    /**
     * Switch the upload state when one-touch uploading is disabled
     * @param state
     */
    fun checkOneTouchingUpload(state: UploadState) {
        // Example: AutoUpload false, or both flags true, ends here. The state resets without
        // touching the database, and resumeObjectFileName is left as it is.
        if (!isOneTouchingUploadDisabled()) {
            // Reset state and exit early if one-touch uploading is enabled
            uploadState = UploadState.NORMAL_UPLOAD
            return
        }

        // Process only when the state actually changes
        val shouldProcess = when (state) {
            // Example: a stored NORMAL_UPLOAD with INTERRUPTION requested gives true. A repeated
            // INTERRUPTION gives false, so a second item is not cancelled.
            UploadState.INTERRUPTION -> uploadState == UploadState.NORMAL_UPLOAD
            // Switching back is processed only after an accepted interruption, which lets the
            // saved name be requeued.
            UploadState.NORMAL_UPLOAD -> uploadState == UploadState.INTERRUPTION
        }
        if (shouldProcess) {
            uploadState = state
            // Process the upload using a coroutine
            CoroutineScope(Dispatchers.IO).launch {
                // The requested state is passed, so a later call that changes uploadState
                // does not alter what this handler acts on.
                handleUploadBasedOnOneTouchStatus(state)
            }
        }
    }

    /**
     * Set network unstable
     */
    fun setNetworkUnstable(token: String) {
        isNetworkUnstable = true
        startNetworkStatusCheck(token)
    }

    /**
     * Handle remote control auto upload start
     */
    fun handleOnRemoteCtrlAutoUploadStart() {
        // Returns at once. The Realm work runs on an IO thread with its own instance, because a
        // Realm instance is bound to the thread that opened it.
        CoroutineScope(Dispatchers.IO).launch {
            Realm.getDefaultInstance().use { realm ->
                try {
                    // Objects stored locally or in error
                    val fileItems = realm.where(FileItemObject::class.java)
                        .beginGroup()
                        .equalTo("status", "InLocal")
                        .or()
                        .equalTo("status", "OnError")
                        .endGroup()
                        .findAll()
                    fileItems?.let {
                        for (fileItem: FileItemObject? in it) {
                            // Get file setting for upload
                            fileItem?.let {
                                // Each enabled item is committed in its own transaction. Items
                                // whose isEnableUpload is false keep InLocal or OnError.
                                if (it.isEnableUpload) realm.safeExecuteTransaction{ _ ->
                                    it.statusEnum = FileItemObjectStatus.WaitingUpload
                                }
                            }
                        }
                    }
                } catch (e: RealmException) {
                    // Handle realm errors
                    LogUtil.e(TAG, "Realm error in handleOnRemoteCtrlAutoUploadStart", e)
                } catch (e: Exception) {
                    // Handle other errors
                    LogUtil.e(TAG, "Error in handleOnRemoteCtrlAutoUploadStart", e)
                }
            }
        }
    }

    /**
     * Handle remote control auto upload stop
     */
    fun handleOnRemoteCtrlAutoUploadStop() {
        CoroutineScope(Dispatchers.IO).launch {
            Realm.getDefaultInstance().use { realm ->
                try {
                    val fileItems = realm.where(FileItemObject::class.java)
                        .equalTo("status", "WaitingUpload")
                        .findAll()
                    fileItems?.let {
                        for (fileItem: FileItemObject? in it) {
                            // Get file setting for upload
                            fileItem?.let {
                                // The selection date and progress are reset in the same
                                // transaction as the status.
                                if (it.statusEnum == FileItemObjectStatus.WaitingUpload) realm.safeExecuteTransaction{ _ ->
                                    it.statusEnum = FileItemObjectStatus.Canceling
                                    it.uploadSelectDateString = ""
                                    it.uploadProgress = 0
                                }
                            }
                        }
                    }
                } catch (e: RealmException) {
                    // Handle realm errors
                    LogUtil.e(TAG, "Realm error in handleOnRemoteCtrlAutoUploadStop", e)
                } catch (e: Exception) {
                    // Handle other errors
                    LogUtil.e(TAG, "Error in handleOnRemoteCtrlAutoUploadStop", e)
                }
            }
        }
    }

    /**
     * Handle cancellation of the upload process
     */
    suspend fun handleUploadCancellation() {

        withContext(Dispatchers.IO) {
            Realm.getDefaultInstance().use { realm ->
                try {
                    // Items whose isEnableUpload is false are left untouched.
                    val fileItems = realm.where(FileItemObject::class.java)
                        .beginGroup()
                        .equalTo("status", "Uploading")
                        .or()
                        .equalTo("status", "WaitingUpload")
                        .endGroup()
                        .findAll()
                    fileItems?.let {
                        for (fileItem: FileItemObject? in it) {
                            // Get file setting for upload
                            fileItem?.let {
                                if (it.isEnableUpload) {
                                    // Only an upload that ItemCtrlActivity has not finished is
                                    // marked Canceling and has its requests cancelled. A finished
                                    // one goes straight to InLocal.
                                    if (
                                        it.statusEnum == FileItemObjectStatus.Uploading &&
                                        !ItemCtrlActivity.isUploadTransactionComplete) {
                                        realm.safeExecuteTransaction { _ ->
                                            it.statusEnum = FileItemObjectStatus.Canceling
                                            it.uploadSelectDateString = ""
                                            it.uploadProgress = 0
                                        }
                                        // Called once for each unfinished uploading item, after
                                        // its Canceling state is committed.
                                        OkHttpWrapper.cancelAll()
                                    }
                                    // Every enabled item ends InLocal, including one just set to
                                    // Canceling. That makes Canceling a brief state committed in a
                                    // separate transaction.
                                    realm.safeExecuteTransaction { _ ->
                                        it.statusEnum = FileItemObjectStatus.InLocal
                                    }
                                }
                            }
                        }
                    }
                } catch (e: RealmException) {
                    // Handle realm errors
                    LogUtil.e(TAG, "Realm error in handleOnOrganizationSwitchAutoUploadStop", e)
                } catch (e: Exception) {
                    // Handle other errors
                    LogUtil.e(TAG, "Error in handleOnOrganizationSwitchAutoUploadStop", e)
                }
            }
        }
    }

    enum class UploadState {
        NORMAL_UPLOAD,
        INTERRUPTION
    }

    /**
     * An inner class, so the loop can write the helper's isNetworkUnstable and
     * mCheckNetworkStatusManager directly.
     */
    inner class CheckNetworkStatusManager(val token: String) {
        /**
         * SupervisorJob keeps one failed child from cancelling the scope, so later launches on
         * this manager still run.
         */
        private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        private var checkNetworkStatusJob: Job? = null
        /**
         * Serializes calls on this manager, so cancelling the old job and storing the new one
         * happen as a pair.
         */
        private val mutex = Mutex()

        suspend fun checkNetworkStatus() {
            mutex.withLock {
                // Cancel existing job before starting new one
                checkNetworkStatusJob?.cancel()

                checkNetworkStatusJob = coroutineScope.launch {
                    // cancel() stops the loop at this check or during delay, since delay is
                    // cancellable.
                    while (isActive) {

                        try {
                            if (NetworkUtils.isNetworkActive()) {
                                val mUserInformationDataSource = UserInformationDataSource()
                                // A non-Success result or an exception counts as still unstable,
                                // and the loop retries after the delay.
                                val response = mUserInformationDataSource.userInformation(token)
                                if (response is Result.Success) {
                                    isNetworkUnstable = false
                                    // Calls cancel on whichever manager the field holds, which
                                    // nudges the first waiting item and cancels that manager's
                                    // job. The field is then cleared, so a later
                                    // setNetworkUnstable starts fresh.
                                    mCheckNetworkStatusManager?.cancel()
                                    mCheckNetworkStatusManager = null
                                    LogUtil.d(TAG, "Network is stable")
                                    break
                                } else {
                                    LogUtil.d(TAG, "Network response is not successful")
                                }
                            } else {
                                LogUtil.d(TAG, "Network is unstable")
                            }
                        } catch (e: Exception) {
                            LogUtil.e(TAG, "Error checking network status", e)
                        }

                        // Example: three failed polls mean about 30 seconds of waiting, plus
                        // request time, before the fourth attempt.
                        delay(mCheckNetworkStatusIntervalTime)
                    }
                }
            }
        }

        /**
         * Commits the earliest-selected waiting item as InLocal and then as WaitingUpload in
         * separate transactions, then stops polling.
         */
        fun cancel() {
            Realm.getDefaultInstance().use { realm ->
                try {
                    // get the first object in WaitingUpload status
                    val fileItem = realm.where(FileItemObject::class.java)
                        .equalTo("status", "WaitingUpload")
                        .sort("uploadSelectDateString", Sort.ASCENDING)
                        .findFirst()
                    fileItem?.let {
                        realm.safeExecuteTransaction { _ ->
                            it.statusEnum = FileItemObjectStatus.InLocal
                        }
                        realm.safeExecuteTransaction { _ ->
                            it.statusEnum = FileItemObjectStatus.WaitingUpload
                        }
                    }
                } catch (e: RealmException) {
                    // Handle realm errors
                    LogUtil.e(TAG, "Realm error in startNetworkStatusCheck", e)
                } catch (e: Exception) {
                    // Handle other errors
                    LogUtil.e(TAG, "Error in startNetworkStatusCheck", e)
                }
            }
            // Cancelled after the database work, so the nudge happens even if the job has already
            // ended.
            checkNetworkStatusJob?.cancel()
        }
    }

    companion object {
        private const val DEBUG = false
        private const val TAG = "UploadControlHelper"

        /**
         * Volatile makes an instance written inside the lock visible to threads that read it
         * without locking.
         */
        @Volatile
        private var instance: UploadControlHelper? = null

        @JvmStatic
        fun getInstance(): UploadControlHelper =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two instances.
                instance?: UploadControlHelper().also {
                    instance = it
                }
            }
    }
}
