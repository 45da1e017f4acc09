/*
 * Watches a Realm database of file items and starts uploads one file at a time as items become
 * ready. observeRealm or awaitObserveRealm syncs the items on the IO dispatcher, then on the main
 * thread marks any upload left in the Uploading status as failed and registers change listeners on
 * the shared UploadObjects results. Each change calls uploadCandidate, which waits one second and
 * then picks the oldest WaitingUpload item. An item is passed to the view model only when a token
 * is set and no other item is uploading or canceling. The companion uploadedFiles set holds the
 * file names already handed off, so the same file is not started twice.
 */
package com.dordeza.UVCCameraXacti.ui.autoUpload

import android.content.Context
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.safeExecuteTransaction
import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.data.model.FileItemObjectStatus
import com.dordeza.UVCCameraXacti.data.model.FileItemObjectTypes
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.ui.items.UploadingState
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.utils.FileUtils
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.OkHttpWrapper
import com.dordeza.UVCCameraXacti.utils.UploadControlHelper
import io.realm.Sort
import java.io.File
import java.security.KeyStoreException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AutoUploadService (
  private var context: Context,
  itemCtrlViewModel: ItemCtrlViewModel
) {
  /**
   * Stays empty until setToken reads a stored value, and uploadIfPossible starts nothing while it
   * is empty.
   */
  private var token: String = ""
  private var viewModel: ItemCtrlViewModel = itemCtrlViewModel
  /**
   * Counts retry requests per file name for retryOneFileUpload.
   */
  private val retryMap = HashMap<String, Int>()
  private val scope = CoroutineScope(Dispatchers.Main)

  fun observeRealm() {
    scope.launch {
      try {
        handleRealmUpdate()
      } catch (e: Exception) {
        LogUtil.e(TAG, "observeRealm failed", e)
      }
    }
  }

  suspend fun awaitObserveRealm() { handleRealmUpdate() }

  /**
   * Must run before uploads can start, because the listeners that trigger uploadCandidate are
   * registered here.
   */
  private suspend fun handleRealmUpdate() {
    // Sync the file items off the main thread
    withContext(Dispatchers.IO) {
      UploadObjects.realmService.syncFileItems()
    }

    // Reset state and register listeners on the main thread
    withContext(Dispatchers.Main) {
      // The reset is skipped while an upload is running, so a live upload is never marked as
      // failed.
      if (!UploadingState.isUploading) {
        updateUploadingState()
        if (UploadObjects.waitUploadingFirstObject != null) {
          uploadCandidate()
        }
      }
      addUploadCandidateListener()
      updateCancelingObjects()
      addCancelingObjectsListener()
    }
  }

  private fun updateUploadingState() {
    UploadObjects.realm.safeExecuteTransaction { realm ->
      UploadObjects.uploadingFirstObject = realm.where(FileItemObject::class.java)
        .equalTo("status", "Uploading")
        .sort("creationDateString", Sort.DESCENDING).findFirst()
      // An upload left over from a previous run is marked as failed
      UploadObjects.uploadingFirstObject?.apply {
        statusEnum = FileItemObjectStatus.OnError
        uploadProgress = 0
      }
    }
  }

  private fun addUploadCandidateListener() {
    // Any change to allObjects, including status changes made by this class, schedules another
    // upload attempt.
    UploadObjects.allObjects.addChangeListener {_, _ -> uploadCandidate()}
  }

  private fun updateCancelingObjects() {
    UploadObjects.realm.safeExecuteTransaction {
      for (fileItemObject in UploadObjects.cancelingObjects) {
        // Removing the name lets makeUpload accept this file again later.
        uploadedFiles.remove(fileItemObject.name)
        if (fileItemObject.isEnableUpload)
          fileItemObject.statusEnum = FileItemObjectStatus.InLocal
      }
    }
  }

  private fun addCancelingObjectsListener() {
    UploadObjects.cancelingObjects.addChangeListener {results, _ ->
      results.let {
        if (it.isNotEmpty()) {
          try {
            UploadObjects.realm.safeExecuteTransaction {
              for (fileItemObject in results) {
                if (!fileItemObject.isEnableUpload) continue
                // Only the item named by resumeObjectFileName is reset to InLocal and has its HTTP
                // call canceled, using the file name as the call tag.
                if (fileItemObject.name == UploadControlHelper.getInstance().resumeObjectFileName) {
                  fileItemObject.statusEnum = FileItemObjectStatus.InLocal
                  uploadedFiles.remove(fileItemObject.name)
                  OkHttpWrapper.cancelCallWithTag(fileItemObject.name)
                }
              }
            }
          } catch (e: IllegalStateException) {
            LogUtil.e(TAG, "Realm transaction failed", e)
          }
        }
      }
    }
  }

  data class TargetSyncOptions (
    val isTargetFileSync: Boolean = false,
    val fileType: FileItemObjectTypes? = null
  )

  fun executeOnePhotoFileUpload() = uploadLogic(TargetSyncOptions(true, FileItemObjectTypes.Photo))
  fun executeOneVideoFileUpload() = uploadLogic(TargetSyncOptions(true, FileItemObjectTypes.Video))
  /**
   * Runs the same sync as executeOneVideoFileUpload.
   */
  fun executeLastVideoFileUpload() = uploadLogic(TargetSyncOptions(true, FileItemObjectTypes.Video))

  private fun uploadLogic(options: TargetSyncOptions) {
    scope.launch {
      // Sync the target file items off the main thread
      withContext(Dispatchers.IO) {
        UploadObjects.realmService.syncFileItems(targetSyncOptions = options)
      }
    }
  }

  private fun uploadCandidate() {
    if (UploadControlHelper.getInstance().isNetworkUnstable) { return }
    // The upload state is read before the one second delay, so the choice between photo-only and
    // any type uses the state from when the attempt was scheduled.
    val isInterrupted = UploadControlHelper.getInstance().uploadState == UploadControlHelper.UploadState.INTERRUPTION
    CoroutineScope(Dispatchers.Main).launch {
      delay(1000)
      try {
        if (isInterrupted)
          uploadIfPossible(FileItemObjectTypes.Photo, true)
        else
          uploadIfPossible(null, false)
      } catch (e: Exception) {
        LogUtil.e(TAG, "Error in uploadCandidate", e)
      }
    }
  }

  private fun uploadIfPossible(fileType: FileItemObjectTypes?, isUploadPhotoObject: Boolean) {
    UploadObjects.realm.let {realm ->
      val uploading = realm.where(FileItemObject::class.java)
        .equalTo("status", "Uploading")
        .sort("creationDateString", Sort.DESCENDING).findFirst()
      // When fileType is null, no type filter is added, so the oldest waiting item of any type is
      // chosen by uploadSelectDateString.
      var candidate =
        realm.where(FileItemObject::class.java)
          .equalTo("status", "WaitingUpload").let { builder ->
            val fT = fileType
            fT?.let {
              builder.equalTo("type", it.name)
            }
            builder
        }.sort("uploadSelectDateString", Sort.ASCENDING).findFirst()
      val canceling = realm.where(FileItemObject::class.java)
        .equalTo("status", "Canceling").findAll()

      // Allows one upload at a time. For example, if one item is Uploading and two are
      // WaitingUpload, nothing starts until the first one leaves the Uploading status.
      if (token.isNotEmpty() && candidate != null && uploading == null && canceling.isEmpty()) {
        makeUpload(token, candidate.urlString, candidate.infUrlString, isUploadPhotoObject)
      }
    }
  }

  private fun makeUpload(
    token:String,
    urlString: String, infUrlString:String,
    isUploadPhotoObject: Boolean = false
  ){
    val masterFile = File(urlString)
    val infFile = File(infUrlString)

    val makerName = FileUtils.getFileName(masterFile)
    // A name already in uploadedFiles is skipped until a cancel or retry path removes it.
    if(makerName in uploadedFiles) return

    var enableUploadProcess = false
    when (UploadControlHelper.getInstance().uploadState) {
      // During INTERRUPTION only calls flagged as photo uploads proceed. Any state other than the
      // two listed leaves the flag false.
      UploadControlHelper.UploadState.INTERRUPTION -> enableUploadProcess = isUploadPhotoObject
      UploadControlHelper.UploadState.NORMAL_UPLOAD -> enableUploadProcess = true
    }
    if (enableUploadProcess) {
      // The name is added before upload is called, so a listener that fires during the call cannot
      // start the same file again.
      uploadedFiles.add(makerName)
      viewModel.upload(token, masterFile, infFile, makerName)
    }
  }

  fun setToken() {
    try {
      val pref = EncryptedSharedManager.create(context)
      pref.getString("token", "")?.let {
        token = it
      }
    } catch (e: KeyStoreException) {
      LogUtil.e(TAG, "setToken failed", e)
    }
  }

  fun reAddAllObjectsChangeListener() {
    UploadObjects.allObjects.addChangeListener {_, _ ->
      uploadCandidate()
    }
  }

  fun retryOneFileUpload(fileName: String) {
    val fileItemObject = UploadObjects.realm.where(FileItemObject::class.java)
      .equalTo("name", fileName)
      .findFirst()

    // Requests are allowed while the count is at most 3. The first request stores 1, and later
    // requests raise it to 2, 3 and 4. Once the count is 4, every further request returns, so a
    // file is re-queued at most four times.
    fileItemObject?.let {fi ->
      val retryCount = retryMap[fileName]
      if(retryCount == null) {
        retryMap[fileName] = 1
      } else if (retryCount > 3) {
        return
      } else {
        retryMap[fileName] = retryCount + 1
      }
      fi.apply{
        // Files already uploaded or already waiting are left alone. These requests are still
        // counted, because the counter was updated above.
        if ((fi.statusEnum == FileItemObjectStatus.Uploaded)
          || (statusEnum == FileItemObjectStatus.WaitingUpload)
        ) return
        UploadObjects.realm.safeExecuteTransaction {
          if (isEnableUpload) {
            uploadedFiles.remove(name)
            statusEnum = FileItemObjectStatus.WaitingUpload
          }
        }
      }
    }
  }

  companion object {
    private const val DEBUG = false
    private const val TAG = "AutoUploadService"
    /**
     * Shared by all instances and kept for the life of the process. It holds the names of files
     * handed to the view model.
     */
    val uploadedFiles = HashSet<String>()
  }
}
