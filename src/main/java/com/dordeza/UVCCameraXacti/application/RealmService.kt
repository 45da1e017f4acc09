/*
 * Keeps a Realm table of FileItemObject records in step with media files on shared storage and
 * decides, for each record, whether it may be uploaded. A sync scans the Videos, Photos and
 * Barcode folders for .mp4 and .jpg files that have a matching .inf sidecar in the app's own DCIM
 * folder, and inserts new records newest-first. It then walks the stored records, deleting those
 * whose media or .inf file is gone. For the rest it sets isEnableUpload: it tries the Room
 * ItemInformation rows first and falls back to the JSON in the .inf file. The constructor must run
 * first, because it sets the default Realm configuration and creates the folders;
 * cameraSerialList, scannedFiles and the abort counts are shared across calls.
 */
package com.dordeza.UVCCameraXacti.application

import android.content.Context
import android.os.Environment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.FileItemValidator
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.safeExecuteTransaction
import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.data.model.FileItemObjectStatus
import com.dordeza.UVCCameraXacti.data.model.FileItemObjectTypes
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.items.BulkUploadAndDeleteManager
import com.dordeza.UVCCameraXacti.ui.items.item_information.ItemInfoDatabase
import com.dordeza.UVCCameraXacti.ui.items.item_information.ItemInformation
import com.dordeza.UVCCameraXacti.ui.items.item_information.ItemInformationDao
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.RealmDBRebuildManager
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.Sort
import java.io.File
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RealmService(context: Context) {
    val TAG = RealmService::class.java.simpleName
    /**
     * Comma-separated camera serials, read again from encrypted preferences at the start of every
     * syncFileItems call; loadCameraList splits it for the upload checks.
     */
    private var cameraSerialList = ""
    /**
     * Every sync takes the next number from syncCount; abortSync stores the latest one here, so it
     * aborts every sync started before it and none started after. The loops test it per item, so
     * after an abort the remaining items are skipped rather than updated, and in the async path the
     * callback is withheld.
     */
    @Volatile
    private var abortedSyncCount = 0
    private val syncCount = AtomicInteger()

    private val job = Job()
    /**
     * Asynchronous syncs are launched here on IO threads with their own Job, so they do not depend
     * on the caller's coroutine lifecycle.
     */
    private val scope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Held for the service's lifetime; the sync paths open their own default instances and close
     * them when done.
     */
    private val realm: Realm?
    // Access the DAO
    val itemInformationDao: ItemInformationDao

    // クラス内でスキャンされたファイル名を一時的に保管するコレクション
    private val scannedFiles: MutableSet<String>

    companion object {
        // Media files live under the shared DCIM folder, while .inf sidecars live under the
        // app-specific DCIM folder; the !! throws when external files storage is unavailable as
        // the companion is first loaded.
        val ROOT_PATH: String =
            Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_DCIM + File.separator
        val DCIM_PATH: String = XacApplication.context.getExternalFilesDir(Environment.DIRECTORY_DCIM)!!.absolutePath + File.separator
        val DIRECTORY_NAME = "Xacti Pro"

        // Mutable, but syncFileItems resets every path to these same values before each scan.
        var videoPath = ROOT_PATH + DIRECTORY_NAME + "/Videos"
        var videoInfoPath = DCIM_PATH + DIRECTORY_NAME + "/Videos"
        var picPath: String = ROOT_PATH + DIRECTORY_NAME + "/Photos"
        var picInfoPath: String = DCIM_PATH + DIRECTORY_NAME + "/Photos"
        var barcodePath: String = ROOT_PATH + DIRECTORY_NAME + "/Barcode"
        var barcodeInfoPath: String = DCIM_PATH + DIRECTORY_NAME + "/Barcode"
    }

    /**
     * The order matters here: Realm.init must run before the configuration is built, and the
     * default configuration must be set before any Realm.getDefaultInstance call in the sync
     * paths.
     */
    init {
        Realm.init(context)

        val config = RealmConfiguration.Builder()
            .schemaVersion(2)
            .migration(MyRealmMigration())
            .allowQueriesOnUiThread(true)
            .allowWritesOnUiThread(true)
            .build()
        Realm.setDefaultConfiguration(config)

        realm = RealmDBRebuildManager.getRealmInstance()

        // A rebuild still flagged as in progress at construction is turned into a pending-rebuild
        // request; if a rebuild is already marked as needed, nothing changes.
        if (!RealmDBRebuildManager.isNeedRealmRebuild && RealmDBRebuildManager.isRealmRebuilding)
        {
            //リビルド中の場合は再ビルドが必要とマークする
            RealmDBRebuildManager.isNeedRealmRebuild = true
        }

        // Root Path がなければ、作る
        createApplicationDirectories()

        // Initialize the database and get the DAO
        itemInformationDao = ItemInfoDatabase.getDatabase(context).itemInformationDao()

        scannedFiles = mutableSetOf<String>()
    }

    /**
     * Creates the seven working folders if they are missing. A mkdirs failure is only logged; a
     * later scan of that folder then gets null from listFiles and adds nothing.
     */
    private fun createApplicationDirectories() {
        val directories = listOf(
            File(ROOT_PATH + DIRECTORY_NAME),
            File(videoPath),
            File(picPath),
            File(barcodePath),
            File(videoInfoPath),
            File(picInfoPath),
            File(barcodeInfoPath)
        )
        for (dir in directories) {
            if (!dir.exists()) {
                val token = dir.mkdirs()
                LogUtil.d(TAG, "create dir ${dir.absolutePath} ${if (token) "succeed" else "failure"}")
            }
        }

        LogUtil.d(TAG, "rootDir: ${File(ROOT_PATH + DIRECTORY_NAME)}")
        LogUtil.d(TAG, "videoDir: ${File(videoPath)}")
        LogUtil.d(TAG, "videoInfoDir: ${File(videoInfoPath)}")
    }

    /**
     * With isAsynchronous, the whole reconcile runs in the IO scope and the callback reports
     * completion. Otherwise it runs on the calling thread, which the configuration allows to be
     * the UI thread. When targetSyncOptions.isTargetFileSync is true, only a single newest record
     * is re-evaluated and queued.
     */
    fun syncFileItems(callback: SyncCallback? = null, isAsynchronous: Boolean = false, targetSyncOptions: AutoUploadService.TargetSyncOptions? = null) {
        LogUtil.d(TAG, "syncFileItems start!")

        val syncId = syncCount.incrementAndGet()

        videoPath = ROOT_PATH + DIRECTORY_NAME + "/Videos"
        videoInfoPath = DCIM_PATH + DIRECTORY_NAME + "/Videos"
        picPath = ROOT_PATH + DIRECTORY_NAME + "/Photos"
        picInfoPath = DCIM_PATH + DIRECTORY_NAME + "/Photos"
        barcodePath = ROOT_PATH + DIRECTORY_NAME + "/Barcode"
        barcodeInfoPath = DCIM_PATH + DIRECTORY_NAME + "/Barcode"
        cameraSerialList =
            EncryptedSharedManager.create(XacApplication.context).getString("cameraList", "") ?: ""

        val videoDir = File(videoPath)
        val picDir = File(picPath)
        val barcodeDir = File(barcodePath)

        // Barcode images are typed as Photo too, so the stored records do not tell them apart from
        // ordinary photos.
        val items = mutableListOf<FileItemObject>()
        populateItems(videoDir, videoInfoPath, ".mp4", items, FileItemObjectTypes.Video)
        populateItems(picDir, picInfoPath, ".jpg", items, FileItemObjectTypes.Photo)
        populateItems(barcodeDir, barcodeInfoPath, ".jpg", items, FileItemObjectTypes.Photo)

        if (isAsynchronous) {
            scope.launch(Dispatchers.IO) {
                val realm = Realm.getDefaultInstance()

                //items をソートした後、マッピング用のMapを最初に取得
                val sortedItems = items.sortedByDescending { it.creationDateString }

                // Only names not already stored are inserted, so repeated syncs do not create
                // duplicates; existingFileIds is a list, so each membership test scans it.
                realm.safeExecuteTransaction { realmTransaction ->
                    val existingFileIds = realmTransaction.where(FileItemObject::class.java).findAll().map { it.name }
                    realmTransaction.insert(sortedItems.filter { it.name !in existingFileIds }
                    )
                }

                // データベースからのアイテム情報をまとめて取得
                val allItems = itemInformationDao.getAllItems()

                // アイテム情報をMapに変換
                val itemInfoMap = allItems.associate { it.itemName to Pair(it.cameraSerial, it.organizationId) }

                // Every stored record is walked, not just the new ones, so records from earlier
                // syncs are also pruned and re-evaluated.
                realm.where(FileItemObject::class.java).findAll().forEach { item ->
                    if(syncId > abortedSyncCount) {
                        val file = File(item.urlString)
                        val infoFile = File(item.infUrlString)

                        if (file.exists() && infoFile.exists()) {
                            // Mapから情報を取り出す
                            val itemInfo = itemInfoMap[item.name]
                            if (itemInfo != null) {
                                val (cameraSerial, organizationId) = itemInfo

                                // 条件に応じてアップロード可能かどうかを設定
                                val isEnableUpload = (cameraSerial in loadCameraList() &&
                                        (organizationId == 0 || organizationId == PermissionState.permissionOid)
                                        )

                                // Each item is updated in its own transaction, so an abort
                                // part-way keeps the updates already made.
                                realm.safeExecuteTransaction {
                                    // isEnableUploadの値を更新
                                    item.isEnableUpload = isEnableUpload
                                }
                            } else {
                                // アイテム情報がない場合はINFファイルから照合
                                handleMissingItem(item, realm)
                            }
                        } else {
                            // ファイルまたはinfファイルが存在しない場合、削除処理
                            val name = item.name
                            // The name is read before deleteFromRealm because a deleted Realm
                            // object can no longer be read.
                            realm.safeExecuteTransaction {
                                item.deleteFromRealm()
                            }
                            BulkUploadAndDeleteManager.removeItemFromMaps(name)
                        }
                    }
                    else {
                        return@forEach
                    }
                }
                // The instance is closed before the abort check, so it is released on both the
                // aborted and the completed path.
                realm.close()

                if(syncId <= abortedSyncCount)
                {
                    LogUtil.d(TAG, "Abort syncFileItems!")
                    return@launch
                }

                // コールバックをメインスレッドで呼び出す
                callback?.let {
                    // The callback runs on the main thread, and only when the sync was not
                    // aborted.
                    withContext(Dispatchers.Main) {
                        it.onComplete()
                    }
                }

                LogUtil.d(TAG, "syncFileItems end.")
            }
        } else {
            // Synchronous path: this instance belongs to the calling thread and is closed on every
            // exit below.
            val realm = Realm.getDefaultInstance()

            realm.safeExecuteTransaction { realmTransaction ->
                val existingFileIds = realmTransaction.where(FileItemObject::class.java).findAll().map { it.name }
                // アイテムをソートし、まだデータベースに存在しないアイテムだけを追加
                val sortedItems = items.sortedByDescending { it.creationDateString }.filter { it.name !in existingFileIds }
                if (sortedItems.isNotEmpty()) {
                    realmTransaction.insert(sortedItems)
                }
            }

            // Target mode re-evaluates a single record: the first one from the query, optionally
            // limited to targetSyncOptions.fileType by its enum name.
            if (targetSyncOptions?.isTargetFileSync == true) {
                //指定のタイプのファイルが最大の項目をアップロードに追加する
                val queryImpl = realm.where(FileItemObject::class.java)
                targetSyncOptions?.fileType?.let { queryImpl.equalTo("type", it.name) }
                val maxItem = queryImpl?.sort("creationDateString", Sort.DESCENDING)?.sort("name", Sort.DESCENDING)?.findFirst()
                if (maxItem == null) {
                    LogUtil.e(TAG, "No item found in Realm!")
                    realm.close()
                    return
                }
                // コンビネーションメソッドを呼び出してアップロード条件を再評価する
                else {
                    // processSingleItem recomputes isEnableUpload (or deletes the record when its
                    // files are gone) before the status decision below.
                    processSingleItem(maxItem, realm)
                    if (!maxItem.isValid) {
                        realm.close()
                        return
                    }

                    LogUtil.d(TAG, "Processing item: ${maxItem.name}, isEnableUpload=${maxItem.isEnableUpload}")
                    // アップロードフラグが有効か確認
                    if (maxItem.isEnableUpload) {
                        // ステータスに応じて処理を分岐
                        when (maxItem.statusEnum) {
                            // Records already uploaded, uploading or waiting keep their status, so
                            // they are not queued a second time.
                            FileItemObjectStatus.Uploaded,
                            FileItemObjectStatus.Uploading,
                            FileItemObjectStatus.WaitingUpload -> {
                                // ステータスが「アップロード済み」、「アップロード中」、「アップロード待ち」の場合は、ステータスを変更しない
                            }
                            else -> {
                                // それ以外の場合はステータスを「アップロード待ち」に設定
                                realm.safeExecuteTransaction {
                                    maxItem.statusEnum = FileItemObjectStatus.WaitingUpload
                                    LogUtil.d(TAG, "Status updated to WaitingUpload for ${maxItem.name}")
                                }
                            }
                        }
                    } else {
                        LogUtil.w(TAG, "Item ${maxItem.name} is not enabled for upload")
                    }
                }
            }
            else {
                // Full pass: every stored record goes through processSingleItem; after an abort,
                // each remaining item is skipped.
                var results = realm.where(FileItemObject::class.java).findAll()

                results.forEach { item ->

                    if(syncId <= abortedSyncCount)
                    {
                        LogUtil.d(TAG, "Abort syncFileItems!")
                        return@forEach
                    }

                    // コンビネーションメソッドを呼び出す
                    processSingleItem(item, realm)
                }
                LogUtil.d(TAG, "syncFileItems end")
            }
            realm.close()
            LogUtil.d(TAG, "syncFileItems end")
        }
    }

    /**
     * A null item is ignored. A record whose media or .inf file is missing is deleted and removed
     * from the bulk maps. Otherwise the DAO rows for its name decide isEnableUpload, with the .inf
     * file as the fallback when no row exists.
     */
    private fun processSingleItem(item: FileItemObject?, realm: Realm) {
        item ?: return // null対応

        val video = File(item.urlString)
        val vinf = File(item.infUrlString)

        var  itemList: List<ItemInformation> = listOf<ItemInformation>()

        if (!video.exists() || !vinf.exists()) {
            // 存在しない場合、削除処理
            val itemName = item.name
            realm.safeExecuteTransaction {
                item.deleteFromRealm()
            }
            BulkUploadAndDeleteManager.removeItemFromMaps(itemName)
            return
        }

        val fileName = item.name

        // サブスレッドで非同期処理を実行
        val t1 = thread {
            // ファイル名でアイテム情報を取得
            itemList = itemInformationDao.loadItemBySerial(fileName)
        }
        t1.join()

        // Check if the item list is not empty
        if (itemList.isNotEmpty()) {
            // 検索条件を適用
            var isEnableUpload = false
            // Only the first returned row counts; any further rows for the same name are ignored.
            if (itemList[0].cameraSerial in loadCameraList()) {
                val oid = itemList[0].organizationId
                isEnableUpload = oid == 0 || oid == PermissionState.permissionOid
            }
            // Realmのトランザクションを安全に実行
            realm.safeExecuteTransaction {
                item.isEnableUpload = isEnableUpload
            }
            return
        }

        // カメラシリアル（INFファイルからの照合）でのチェック
        handleMissingItem(item, realm)
    }

    fun abortSync()
    {
        abortedSyncCount = syncCount.get()
    }

    /**
     * Example: A.mp4 in Videos with infoPath ending in /Videos gives the sidecar path
     * .../Videos/A.inf. Files without a sidecar are skipped and stay unrecorded, so they are
     * picked up once their .inf appears.
     */
    private fun populateItems(
        dir: File,
        infoPath: String,
        extension: String,
        items: MutableList<FileItemObject>,
        typeEnum: FileItemObjectTypes
    ) {
        // listFiles returns null for a missing or unreadable folder; the safe calls then add
        // nothing.
        dir.listFiles()?.filter { it.name.endsWith(extension) }?.forEach { file ->
            // クラス内でスキャンされたファイル名をチェック
            if (file.name in scannedFiles) return@forEach

            val infoFilePath = infoPath + File.separator + file.absoluteFile.name.removeSuffix(extension) + ".inf"
            val infoFile = File(infoFilePath)
            if (infoFile.exists()) {
                val item = FileItemObject(file.name, file.absolutePath, infoFilePath, file.length().toInt()).apply {
                    this.typeEnum = typeEnum
                    creationDate = Date(file.lastModified())
                }

                // Items that fail validation are not recorded in scannedFiles, so they are checked
                // again on the next scan.
                if (FileItemValidator.isValid(item)) {
                    items.add(item)
                    // スキャンされたファイル名を記録
                    scannedFiles.add(item.name)
                }
            }
        }
    }

    /**
     * Returns true when at least one DAO row matches the file name and the user's organization ID;
     * Integer.parseInt throws unless that ID is a decimal integer string.
     */
    private fun meetsShowCondition(fileName: String): Boolean {
        // ファイル名と組織IDでアイテム情報を取得
        var item: List<ItemInformation> = listOf<ItemInformation>()
        val t1 = thread {
            item = itemInformationDao.loadItemByOID(fileName,
                Integer.parseInt(XacApplication.userAgentInfo.organizationID))
        }
        t1.join()

        // Check if the item list is not empty
        return item.isNotEmpty()
    }

    /**
     * Builds a new list on each call, and the sync loops call it once per item. Example: "S1,S2"
     * gives [S1, S2]; entries are not trimmed, so "S1, S2" yields " S2".
     */
    internal fun loadCameraList(): ArrayList<String> {
        return ArrayList(cameraSerialList.split(","))
    }

    /**
     * Fallback check that reads the .inf JSON: USER.ORGANIZATION_ID, defaulting to 0 when it is
     * absent or not an integer, and CAMERA.SERIAL. It applies the same serial and organization
     * rule as the DAO path. A missing file or any read or parse exception gives false, and the
     * result is always written to the record.
     */
    internal fun handleMissingItem(item: FileItemObject, realm: Realm) {
        val infoFile = File(item.infUrlString)
        val conditionExists = if (infoFile.exists()) {
            try {
                // INFファイルを読み込み、oidとserialを取得
                val fileContent = infoFile.readText()
                val gson = Gson()
                val jsonObject = gson.fromJson(fileContent, JsonObject::class.java)
                val organizationId = jsonObject?.getAsJsonObject("USER")?.get("ORGANIZATION_ID")?.asString?.toIntOrNull() ?: 0
                val serialNumber = jsonObject?.getAsJsonObject("CAMERA")?.get("SERIAL")?.asString ?: ""

                // INFファイルの内容に基づいて追加条件をチェック
                serialNumber in loadCameraList() &&
                        (organizationId == 0 || organizationId == PermissionState.permissionOid)
            } catch (e: Exception) {
                false
            }
        } else {
            false
        }

        // Realmのトランザクションを安全に実行
        realm.safeExecuteTransaction {
            item.isEnableUpload = conditionExists
        }
    }

    /**
     * Suspending form of the DAO lookup that switches to the IO dispatcher instead of using a
     * joined thread.
     */
    private suspend fun loadItemBySerial(fileName: String): List<ItemInformation> {
        return withContext(Dispatchers.IO) {
            itemInformationDao.loadItemBySerial(fileName)
        }
    }


    /**
     * onComplete is only called from the asynchronous path, on the main thread, after a sync that
     * was not aborted; the synchronous path never calls it.
     */
    interface SyncCallback {
        fun onComplete()
    }
}
