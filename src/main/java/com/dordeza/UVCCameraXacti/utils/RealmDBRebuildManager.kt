/*
 * Rebuilds the Realm database from media files and their JSON .inf sidecar files when the existing
 * database cannot be opened. getRealmInstance sets isNeedRealmRebuild on a RealmFileException.
 * rebuildDatabaseFromInfFiles then runs on an IO coroutine: it loads item-name to organization-ID
 * pairs from ItemInfoDatabase, empties Realm, and inserts one FileItemObject for each media file
 * that has a matching .inf. Each .inf is parsed to decide whether the item may be uploaded, using
 * the stored camera list and PermissionState. A persisted isRealmRebuilding flag stays true from
 * the start of the rebuild until after the callback has run.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dordeza.UVCCameraXacti.application.RealmService
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.data.model.FileItemObjectTypes
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState
import com.dordeza.UVCCameraXacti.ui.items.item_information.ItemInfoDatabase
import io.realm.Realm
import io.realm.exceptions.RealmFileException
import java.io.File
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object RealmDBRebuildManager {
    private const val TAG = "RealmDBRebuildManager"
    private const val PREF_KEY_IS_REALM_REBUILDING = "isRealmRebuilding"
    private const val PREF_KEY_CAMERA_LIST_KEY = "cameraList"
    private const val BACKUP_DIR_NAME = "fileitem_backups"

    @JvmStatic
    var isNeedRealmRebuild = false

    private val job = Job()
    /**
     * Rebuilds run on Dispatchers.IO under one shared Job, so they stay off the caller's thread;
     * nothing in this object cancels the job.
     */
    private val scope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Built on first access, so the encrypted store is opened only when a flag or the camera list
     * is first read.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        EncryptedSharedManager.create(XacApplication.context)
    }

    /**
     * Stored in preferences rather than a field, so the value survives a process restart; if the
     * process dies mid-rebuild, it stays true. Writes use apply(), so they reach disk
     * asynchronously.
     */
    @JvmStatic
    var isRealmRebuilding: Boolean
        get() = sharedPreferences.getBoolean(PREF_KEY_IS_REALM_REBUILDING, false)
        set(value) {
            sharedPreferences.edit()?.apply {
                putBoolean(PREF_KEY_IS_REALM_REBUILDING, value)
                apply()
            }
        }

    @JvmStatic
    fun getRealmInstance(): Realm? {
        // Returns null instead of throwing when the default Realm file can't be opened, so callers
        // must handle null.
        return try {
            Realm.getDefaultInstance()
        } catch (e: RealmFileException) {
            LogUtil.e(TAG, "Realm Database is corrupted: : ${e.message}", e)
            isNeedRealmRebuild = true
            null
        }
    }

    /**
     * 從 .inf 文件重建資料庫
     * 在背景協程中執行
     */
    @JvmStatic
    fun rebuildDatabaseFromInfFiles(callback: RealmService.SyncCallback?) {
        // Set before the coroutine is launched, so readers see true as soon as this call returns.
        isRealmRebuilding = true
        scope.launch {
            // 步驟 1：讀取項目名稱與組織 ID 的對應
            val itemInfoDatabase = ItemInfoDatabase.getDatabase(XacApplication.context)
            val backupDao = itemInfoDatabase.itemInformationDao()

            val backupItems = backupDao.getAllItems()

            // Keyed by item name; if two backup rows share a name, the later row in getAllItems
            // order wins.
            val itemOrganizationIdMap = mutableMapOf<String, Int>()
            backupItems.forEach {
                itemOrganizationIdMap[it.itemName] = it.organizationId ?: 0
            }

            // 步驟 2：執行 Realm 資料庫重建
            val realm = Realm.getDefaultInstance()

            try {
                // All deletes and inserts happen in one transaction, so an exception escaping it
                // rolls back the whole rebuild and Realm keeps its old contents; errors on single
                // files are caught inside and don't abort it.
                realm.executeTransaction {
                    // 清空資料庫，為重建做準備
                    it.deleteAll()

                    // 從目錄掃描並重建
                    scanAndRebuildFromDirectory(
                        RealmService.videoPath,
                        RealmService.videoInfoPath,
                        ".mp4",
                        FileItemObjectTypes.Video,
                        it,
                        itemOrganizationIdMap
                    )
                    scanAndRebuildFromDirectory(
                        RealmService.picPath,
                        RealmService.picInfoPath,
                        ".jpg",
                        FileItemObjectTypes.Photo,
                        it,
                        itemOrganizationIdMap
                    )
                    // Barcode images are stored with the Photo type, the same as pictures.
                    scanAndRebuildFromDirectory(
                        RealmService.barcodePath,
                        RealmService.barcodeInfoPath,
                        ".jpg",
                        FileItemObjectTypes.Photo,
                        it,
                        itemOrganizationIdMap
                    )
                }

                // Reached only when the whole transaction commits.
                LogUtil.i(TAG, "Successfully rebuilt database from inf files")
            } catch (e: Exception) {
                LogUtil.e(TAG, "Failed to rebuild database from inf files", e)
            } finally {
                realm.close()
            }

            // 步驟 3：結束重建狀態
            callback?.onComplete()
            isNeedRealmRebuild = false
            isRealmRebuilding = false
        }
    }
    /**
     * 刪除所有備份文件
     */
    @JvmStatic
    fun deleteAllBackupFiles() {
        // Failures are logged and not thrown.
        try {
            val backupDir = File(XacApplication.context.filesDir, BACKUP_DIR_NAME)
            if (backupDir.exists()) {
                backupDir.deleteRecursively()
                LogUtil.w(TAG, "Deleted all backup files")
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to delete backup files", e)
        }
    }

    /**
     * 刪除 Realm 資料庫文件
     */
    @JvmStatic
    fun deleteRealmDatabaseFiles() {
        try {
            // 使用 Realm 的官方方法刪除資料庫
            val config = Realm.getDefaultConfiguration()
            if (config != null) {
                // Realm.deleteRealm requires that no instance of this Realm is open.
                Realm.deleteRealm(config)
            }
            
            // 刪除其他相關文件
            XacApplication.context.filesDir.listFiles { file ->
                file.name.startsWith(config?.realmFileName ?: "default.realm")
            }?.forEach { it.delete() }
            
            LogUtil.w(TAG, "Deleted all Realm database files")
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to delete Realm files", e)
        }
    }

    private fun scanAndRebuildFromDirectory(
        itemDir: String,
        infoDir: String,
        extension: String,
        type: FileItemObjectTypes,
        realm: Realm,
        itemMap: Map<String, Int>
    ) {
        val dir = File(itemDir)
        if (!dir.exists()) {
            LogUtil.w(TAG, "Directory does not exist: $itemDir")
            return
        }

        // The extension match is case-sensitive. With extension ".mp4" and infoDir "/info", the
        // file "A1.mp4" is paired with "/info/A1.inf".
        dir.listFiles()?.filter { it.name.endsWith(extension) }?.forEach { file ->
            try {
                val infPath = "$infoDir${File.separator}${file.name.removeSuffix(extension)}.inf"
                val infFile = File(infPath)
                
                if (!infFile.exists()) {
                    LogUtil.w(TAG, "inf file not found for ${file.name}")
                    // Media files without a sidecar are skipped and are not inserted.
                    return@forEach
                }

                val fileItem = FileItemObject(
                    _name = file.name,
                    _urlString = file.absolutePath,
                    _infUrlString = infPath,
                    _filesize = file.length().toInt()
                ).apply {
                    // 設置檔案類型
                    this.typeEnum = type
                    // 設置檔案建立日期
                    this.creationDate = Date(file.lastModified())
                    // 預設不可上傳、可見
                    this.isEnableUpload = false
                    // Upload starts disabled; parseInfFile may turn it on, and it stays false if
                    // parsing fails.
                    this.isVisible = true
                }

                // 解析 inf 文件並設定上傳狀態
                parseInfFile(infFile, fileItem, itemMap)

                // Inserts the unmanaged object as a copy without returning a managed instance,
                // which keeps bulk rebuilding cheap.
                realm.insert(fileItem)
            } catch (e: Exception) {
                // An error on one file is logged and the loop goes on to the next file.
                LogUtil.e(TAG, "Error processing file ${file.name}", e)
            }
        }
    }

    /**
     * 解析 .inf 文件，提取 OrganizationId 和 SerialNumber
     */
    private fun parseInfFile(infFile: File, fileItem: FileItemObject, itemMap: Map<String, Int>) {
        // Expects JSON with USER.ORGANIZATION_ID and CAMERA.SERIAL; any exception is logged and
        // the item's upload flag is left as it was.
        try {
            val jsonContent = infFile.readText()
            val jsonObject = Gson().fromJson(jsonContent, JsonObject::class.java)
            
            val user = jsonObject?.getAsJsonObject("USER")
            // The ID is read as a string and parsed, so a missing or non-numeric value becomes 0.
            var organizationId = user?.get("ORGANIZATION_ID")?.asString?.toIntOrNull() ?: 0

            val camera = jsonObject?.getAsJsonObject("CAMERA")
            val serialNumber = camera?.get("SERIAL")?.asString ?: ""

            if (organizationId == 0) {
                // When the sidecar has no ID, the ID is looked up by the item's name in the map
                // built from the backup table.
                organizationId = itemMap[fileItem.name] ?: 0
            }

            // 檢查是否可以上傳
            val canUpload = loadCameraList().contains(serialNumber) &&
                    (organizationId == 0 || organizationId == PermissionState.permissionOid)

            fileItem.isEnableUpload = canUpload
        } catch (e: Exception) {
            LogUtil.e(TAG, "Error parsing inf file ${infFile.name}", e)
        }
    }

    /**
     * 從加密 SharedPreferences 讀取相機列表
     */
    private fun loadCameraList(): ArrayList<String> {
        // The stored value is comma-separated: "A,B" gives [A, B]. split keeps empty pieces and
        // does not trim spaces.
        val cameraListString = sharedPreferences.getString(PREF_KEY_CAMERA_LIST_KEY, "") ?: ""
        return ArrayList(cameraListString.split(","))
    }
}
