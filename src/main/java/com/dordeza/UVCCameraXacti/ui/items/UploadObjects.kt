/*
 * Drives automatic upload of the FileItemObject rows stored in Realm and deletes files that
 * finished uploading, both from disk and from Realm. setAutoUploadFilesList marks each
 * upload-enabled, unfinished row InLocal and records its name in autoUploadFilesList.
 * startUploadAllFilesTask then schedules a timer that, every few seconds on the main thread,
 * checks whether every listed row is done and, if not, moves the next InLocal row to
 * WaitingUpload, so only one listed file waits or uploads at a time. The shared realm,
 * autoUploadFilesList, bulkAutoUploadObjects and checkAutoUploadTask are used only from the main
 * thread, through the Main coroutine scope or a main-looper Handler. The list must be filled
 * before the task starts, and stopUploadAllFilesTask empties it.
 */
package com.dordeza.UVCCameraXacti.ui.items

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.safeExecuteTransaction
import com.dordeza.UVCCameraXacti.application.RealmService
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.data.model.FileItemObjectStatus
import com.dordeza.UVCCameraXacti.ui.items.item_information.ItemInfoDatabase
import com.dordeza.UVCCameraXacti.utils.LogUtil
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.io.File
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object UploadObjects {
    /**
     * Realm instances are bound to the thread that opened them, so this one and every query built
     * on it must be used from the thread that first touches UploadObjects; the members below reach
     * it only from the main thread.
     */
    val realm: Realm = Realm.getDefaultInstance()
    /**
     * The names in the current auto-upload run; executeAllFilesUpload and
     * checkAllFilesUploadComplete ignore rows whose name is not here, and names are added without
     * duplicates.
     */
    var autoUploadFilesList = arrayListOf<String>()
    var isRemovedListener = false
    var isAutoDeleteItem: Boolean = false
    /**
     * Holds only the result of the latest query; each pass re-queries and replaces it.
     */
    private var bulkAutoUploadObjects: RealmResults<FileItemObject>? = null
    /**
     * realmService.syncFileItems is awaited on the IO dispatcher before any pass reads rows from
     * realm.
     */
    val realmService: RealmService = (XacApplication()).realmService

    /**
     * Used to drop an item's stored information by name when its uploaded file is deleted.
     */
    internal val itemInformationDao = ItemInfoDatabase.getDatabase(XacApplication.context).itemInformationDao()

    // define a timer task to check the auto upload
    internal var timer: Timer = Timer()
    /**
     * Non-null while a periodic check is scheduled; startUploadAllFilesTask reads null as "not
     * running", and both the completion check and stopUploadAllFilesTask cancel it and reset it to
     * null.
     */
    internal var checkAutoUploadTask: TimerTask? = null
    /**
     * The Main dispatcher brings coroutine bodies back to the realm's thread after each IO sync.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * A live result, newest first, that stays current as rows change; executeOneFileUpload scans
     * it to find a row by name.
     */
    val allObjects = realm.where(FileItemObject::class.java).sort("creationDateString", Sort.DESCENDING).findAll()

    var uploadingFirstObject = realm.where(FileItemObject::class.java).equalTo("status", FileItemObjectStatus.Uploading.name).sort("creationDateString", Sort.DESCENDING).findFirst()
    val waitUploadingFirstObject = realm.where(FileItemObject::class.java).equalTo("status", FileItemObjectStatus.WaitingUpload.name).sort("creationDateString", Sort.DESCENDING).findFirst()
    val cancelingObjects = realm.where(FileItemObject::class.java).equalTo("status", FileItemObjectStatus.Canceling.name).findAll()

    fun removeAllObjectsChangeListener(){
        allObjects.removeAllChangeListeners()
    }

    /**
     * Example: a.jpg in WaitingUpload with upload enabled, and b.mp4 in Canceling; a.jpg is reset
     * to InLocal and joins the list, while b.mp4 keeps its status so a cancel is not undone.
     */
    fun setAutoUploadFilesList(){
        scope.launch {
            withContext(Dispatchers.IO) {
                realmService.syncFileItems()
            }
            bulkAutoUploadObjects = realm.where(FileItemObject::class.java).notEqualTo("status", FileItemObjectStatus.Uploaded.name).sort("creationDateString", Sort.DESCENDING).findAll()
            bulkAutoUploadObjects?.let {
                for (objFile in it){
                    if (objFile.statusEnum == FileItemObjectStatus.Uploaded || objFile.statusEnum == FileItemObjectStatus.Canceling){
                        // the file had been already deleted or just canceled the upload
                        continue
                    }
                    if (objFile.isEnableUpload) {
                        // Each row is changed in its own transaction, committed before the next
                        // row is read.
                        realm.safeExecuteTransaction {
                            objFile.statusEnum = FileItemObjectStatus.InLocal
                        }
                        if (!autoUploadFilesList.contains(objFile.name)) {
                            autoUploadFilesList.add(objFile.name)
                        }
                    }
                }
            }
        }
    }
    /**
     * Only drops the cached result; the names in autoUploadFilesList stay.
     */
    fun deleteAutoUploadFilesList(){
        bulkAutoUploadObjects = null
    }

    /**
     * Walks the non-Uploaded rows by name, A to Z, up to the first listed row with an active
     * status. InLocal promotes that row and ends the pass, Uploading or WaitingUpload ends it
     * untouched, and Canceling or OnError rows are skipped. Example: list [a.jpg, b.jpg], a.jpg
     * OnError and b.jpg InLocal; b.jpg becomes WaitingUpload, and the next pass stops at it.
     */
    fun executeAllFilesUpload(){
        // the task by every 3 seconds
        bulkAutoUploadObjects = realm.where(FileItemObject::class.java).notEqualTo("status", FileItemObjectStatus.Uploaded.name).sort("name", Sort.ASCENDING).findAll()
        bulkAutoUploadObjects?.let {
            for (objFile in it) {
                if (autoUploadFilesList.contains(objFile.name)) {
                    when (objFile.statusEnum) {
                        FileItemObjectStatus.InLocal -> {
                            executeOneFileUpload(objFile)
                            return
                        }

                        FileItemObjectStatus.Uploading, FileItemObjectStatus.WaitingUpload -> {
                            // the process by queue to upload
                            // nothing to do here
                            return
                        }

                        FileItemObjectStatus.Uploaded -> {
                            // the file had been already deleted
                            if (autoUploadFilesList.contains(objFile.name)) {
                                autoUploadFilesList.remove(objFile.name)
                            }
                            continue
                        }

                        FileItemObjectStatus.Canceling -> {
                            continue
                        }

                        FileItemObjectStatus.OnError -> {
                            continue
                        }

                        else -> {
                            // Any other status is turned into OnError, so later passes skip the
                            // row and the completion check counts it as finished.
                            realm.safeExecuteTransaction {
                                objFile.statusEnum = FileItemObjectStatus.OnError
                            }
                            return
                        }
                    }
                }
            }
        }
    }
    /**
     * The row is found again by name in allObjects and moves to WaitingUpload only if the passed
     * copy is still InLocal and the match allows upload; the first match ends the search.
     */
    private fun executeOneFileUpload(objFile: FileItemObject){
        // find the file to be update item information (includes the file upload waiting list)
        for (oneObjFile in allObjects){
            if (objFile.name == oneObjFile.name){
                if (objFile.statusEnum == FileItemObjectStatus.InLocal && oneObjFile.isEnableUpload){
                    realm.safeExecuteTransaction {
                        oneObjFile.statusEnum = FileItemObjectStatus.WaitingUpload
                    }
                    break
                }
            }
        }
    }
    /**
     * An empty list counts as complete at once. Otherwise the first listed row whose status is not
     * OnError returns false. Uploaded rows are left out by the query, so they count as done, as do
     * names with no row. On success the scheduled task cancels itself, which ends the timer loop.
     */
    internal  fun checkAllFilesUploadComplete(): Boolean {
        var isCheckAllFileUploadComplete = true
        if (autoUploadFilesList.isNotEmpty()){
            bulkAutoUploadObjects = realm.where(FileItemObject::class.java).notEqualTo("status", FileItemObjectStatus.Uploaded.name).sort("name", Sort.ASCENDING).findAll()
            bulkAutoUploadObjects?.let {
                for (objFile in it) {
                    if (autoUploadFilesList.contains(objFile.name)) {
                        when (objFile.statusEnum) {
                            FileItemObjectStatus.Uploaded, FileItemObjectStatus.OnError -> {
                                continue
                            }
                            else -> {
                                return false
                            }
                        }
                    }
                }
            }
        }

        if (isCheckAllFileUploadComplete){
            checkAutoUploadTask?.cancel()
            checkAutoUploadTask = null
        }
        return isCheckAllFileUploadComplete
    }
    /**
     * The task field is set only after the sync finishes, inside the coroutine.
     */
    fun startUploadAllFilesTask(){
        if (checkAutoUploadTask == null) {
            scope.launch {
                withContext(Dispatchers.IO) {
                    realmService.syncFileItems()
                }
                if (checkAutoUploadTask != null) return@launch
                // the task by every 3 seconds
                checkAutoUploadTask = object : TimerTask() {
                    override fun run() {
                        // run() is called on the Timer's own thread, so the work is posted to the
                        // main looper, where realm lives.
                        Handler(Looper.getMainLooper()).post {
                            if (!checkAllFilesUploadComplete()) {
                                executeAllFilesUpload()
                            }
                        }
                    }
                }
                // A cancelled TimerTask cannot be scheduled again, so every start builds a new
                // one; the first run comes after 1 s and the next ones 3 s after each previous
                // run.
                timer.schedule(checkAutoUploadTask, 1000, 3000);
            }
        }
    }
    fun stopUploadAllFilesTask(){
        checkAutoUploadTask?.cancel()
        checkAutoUploadTask = null
        // After this, setAutoUploadFilesList must run again before a new start has anything to
        // upload.
        autoUploadFilesList.clear()
    }
    fun deleteAllUploadedFiles(){
        scope.launch {
            withContext(Dispatchers.IO) {
                realmService.syncFileItems()
            }
            val uploadedFileItems = realm.where(FileItemObject::class.java).equalTo("status", FileItemObjectStatus.Uploaded.name).findAll()

            // For each Uploaded row whose name ends in .mp4 or .jpg, this removes its item
            // information, its map entry, its media and .inf files and the row. Example:
            // clip01.mp4 maps to File(videoPath, "clip01.mp4") and File(videoInfoPath,
            // "clip01.inf").
            for (objFile in uploadedFileItems) {
                XacApplication.context.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
                val videoPathFile: String
                val videoInfoPathFile: String
                val barcodePathFile: String
                val barcodeInfoPathFile: String
                val fileCategory: String

                if (objFile.name.endsWith(".mp4") == true) {
                    videoPathFile = RealmService.videoPath
                    videoInfoPathFile = RealmService.videoInfoPath
                    barcodePathFile = ""
                    barcodeInfoPathFile = ""
                    fileCategory = ".mp4"
                } else if (objFile.name.endsWith(".jpg") == true) {
                    videoPathFile = RealmService.picPath
                    videoInfoPathFile = RealmService.picInfoPath
                    barcodePathFile = RealmService.barcodePath
                    barcodeInfoPathFile = RealmService.barcodeInfoPath
                    fileCategory = ".jpg"
                } else {
                    // Other extensions stay on disk and in Realm.
                    continue
                }

                // The name is copied before the row is deleted, because a deleted Realm object can
                // no longer be read, and the background thread runs later.
                val objFileName = objFile.name

                // 使用独立的线程来删除数据库中的数据，而不是在Realm事务内执行
                thread {
                    itemInformationDao.deleteItemByName(objFileName)
                }

                // 从映射中移除上传完成的项
                BulkUploadAndDeleteManager.uploadedItemsMap.remove(objFileName)

                realm.safeExecuteTransaction {
                    var deletedDataFileRes = false
                    // video path and barcode path deletion

                    // try delete video or picture & information files
                    try {
                        val file = File(videoPathFile, objFile.name)
                        val infoFile = File(videoInfoPathFile, objFile.name.removeSuffix(fileCategory) + ".inf")
                        file.delete()
                        infoFile.delete()
                        // The row is deleted inside the same transaction that the file deletes run
                        // in.
                        objFile.deleteFromRealm()
                        deletedDataFileRes = true
                    } catch (e: IOException) {
                        // delete failed
                    }

                    // try delete barcode files
                    if (barcodePathFile != "") {
                        try {
                            val barcodeFile = File(barcodePathFile, objFileName)
                            val barcodeInfoFile = File(barcodeInfoPathFile, objFileName.removeSuffix(fileCategory) + ".inf")
                            barcodeFile.delete()
                            barcodeInfoFile.delete()
                            if (!deletedDataFileRes) objFile.deleteFromRealm()
                        } catch (e: IOException) {
                            // delete failed
                        }
                    }
                }
            }
        }
    }
    /**
     *  Delete the uploaded file from the local storage and Realm
     * @param fileName The file name to be deleted
     */
    fun deleteUploadedFile(fileName:String){
        XacApplication.context.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
        val videoPathFile: String
        val videoInfoPathFile: String
        val barcodePathFile: String
        val barcodeInfoPathFile: String
        val fileCategory: String
        // Example: img.jpg maps to picPath/img.jpg, picInfoPath/img.inf, barcodePath/img.jpg and
        // barcodeInfoPath/img.inf; names with other endings return before touching disk or Realm.
        if (fileName.endsWith(".mp4")){
            videoPathFile = RealmService.videoPath
            videoInfoPathFile = RealmService.videoInfoPath
            barcodePathFile = ""
            barcodeInfoPathFile = ""
            fileCategory = ".mp4"
        }else if (fileName.endsWith(".jpg")){
            videoPathFile = RealmService.picPath
            videoInfoPathFile = RealmService.picInfoPath
            barcodePathFile = RealmService.barcodePath
            barcodeInfoPathFile = RealmService.barcodeInfoPath
            fileCategory = ".jpg"
        }else{
            return
        }

        // A separate instance for the calling thread, so the lookup does not depend on the
        // main-thread realm.
        val realm = Realm.getDefaultInstance()

        // try delete video or picture & information files
        try {
            val file = File(videoPathFile, fileName)
            val infoFile = File(videoInfoPathFile, fileName.removeSuffix(fileCategory) + ".inf")
            file.delete()
            infoFile.delete()
        } catch (e: IOException) {
            // delete the file here need to notify the user
        }
        // try delete barcode files
        if (barcodePathFile != "") {
            try {
                val barcodeFile = File(barcodePathFile, fileName)
                val barcodeInfoFile = File(barcodeInfoPathFile, fileName.removeSuffix(fileCategory)+".inf")
                barcodeFile.delete()
                barcodeInfoFile.delete()
            }
            catch (e: IOException){
                // delete the file here need to notify the user
            }
        }

        // delete realm file object
        val objFile = realm.where(FileItemObject::class.java).equalTo("name", fileName).findFirst()
        BulkUploadAndDeleteManager.uploadedItemsMap.remove(objFile?.name)
        // The files are already gone by this point; the Realm row is removed only if a row with
        // that name exists.
        objFile?.let {
            val realm = Realm.getDefaultInstance()
            realm.safeExecuteTransaction {
                objFile.deleteFromRealm()
            }
            realm.close()
        }
        realm.close()
    }

    /**
     * Moves every upload-enabled row that is not yet Uploaded straight to WaitingUpload, Canceling
     * rows included, without using autoUploadFilesList or the one-at-a-time timer. It runs on the
     * IO dispatcher with its own Realm instance.
     */
    suspend fun setAutoUploadAllFiles(){
        withContext(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            LogUtil.d("setAutoUploadAllFiles", "start handle unUploaded files...")
            
            val localRealm = Realm.getDefaultInstance()
            try {
                val unuploadedFiles = localRealm.where(FileItemObject::class.java)
                    .notEqualTo("status", FileItemObjectStatus.Uploaded.name)
                    .sort("creationDateString", Sort.DESCENDING)
                    .findAll()
                
                val batchSize = 1000
                // Example: 2500 rows give three transactions of 1000, 1000 and 500, with a log
                // line at each hundredth row of a batch: 0, 100 … 2400.
                unuploadedFiles.toList().chunked(batchSize).forEachIndexed { batchIndex, batch ->
                    localRealm.safeExecuteTransaction {
                        batch.forEachIndexed { index, objFile ->
                            if (index % 100 == 0) {
                                LogUtil.d("setAutoUploadAllFiles", "handled ${batchIndex * batchSize + index} files")
                            }
                            
                            val fileStatus = objFile.statusEnum
                            if (fileStatus != FileItemObjectStatus.Uploaded && objFile.isEnableUpload) {
                                objFile.statusEnum = FileItemObjectStatus.WaitingUpload
                            }
                        }
                    }
                }
                
                val endTime = System.currentTimeMillis()
                LogUtil.d("setAutoUploadAllFiles", "handle complete，duration time: ${(endTime - startTime)}ms")
            } catch (e: Exception) {
                LogUtil.e("setAutoUploadAllFiles", "handling exception occurred: ${e.message}")
            } finally {
                // Closed in finally, because this instance belongs to the IO thread and must not
                // outlive the block.
                localRealm.close()
            }
        }
    }
}
