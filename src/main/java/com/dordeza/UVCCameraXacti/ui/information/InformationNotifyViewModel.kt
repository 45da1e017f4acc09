/*
 * Pulls announcement items from a server through the repository, reconciles them with a local
 * database, counts unread items, raises notifications, and publishes the result through LiveData.
 * updateInfoFromNetworkFirst does the first fetch and starts a loop that fetches every three
 * hours. onNetworkConnected restarts that loop when the network comes back. fetchDataJob holds the
 * running loop, and the repository holds a saved InfoUpdate state. appUpdateInfo, checkCameraFwVer
 * and updateMessageDismissOrChange all read and write that state, so an app update and a camera
 * firmware update merge into APP_CAMERA and can be removed one part at a time.
 */
package com.dordeza.UVCCameraXacti.ui.information

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyRepository.InfoUpdate
import com.dordeza.UVCCameraXacti.utils.CameraFwInfoUtil
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.NetworkUtils
import com.dordeza.UVCCameraXacti.utils.SettingManager
import java.util.ArrayList
import java.util.Locale
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class InformationNotifyViewModel(private val repository: InformationNotifyRepository) : ViewModel() {
    private val TAG: String = "InformationNotifyViewModel"
    private var DEBUG = false

    private var fetchDataJob: Job? = null
    private val fetchMutex = Mutex()
    /**
     * 10,800,000 ms, used both as the loop delay and as the threshold for a stale fetch time in
     * onNetworkConnected.
     */
    private val threeHoursInMillis = 3 * 60 * 60 * 1000L

    /**
     * Set only by appUpdateInfo when dialogs are allowed; carries the android item whose version
     * is newer than the app.
     */
    private val _showDialog = MutableLiveData<InformationNotifyItem>()
    val showDialog: LiveData<InformationNotifyItem> get() = _showDialog

    /**
     * Number of stored items whose isShow() is false; set again by setDataRepository,
     * getUnShowedNum_2 and showedAllList.
     */
    private val _unShowedNum = MutableLiveData<Int>()
    val unShowedNum: LiveData<Int> get() = _unShowedNum

    /**
     * Mirrors the InfoUpdate value saved in the repository; null means no update message is
     * pending.
     */
    private val _updateMessage = MutableLiveData<InfoUpdate>()
    val updateMessage: LiveData<InfoUpdate> get() = _updateMessage

    /**
     * Skips only when a fetch time is recorded, less than three hours have passed and the loop is
     * still active. Otherwise it fetches at once and restarts the loop. Example: last fetch 1 h
     * ago with the loop running returns early; 4 h ago refetches.
     */
    fun onNetworkConnected(appVer: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchMutex.withLock {
                val timeGetFetchData = repository.getTimeGetFetchData()
                if (timeGetFetchData != null) {
                    // Despite its name this is the elapsed time since the last successful fetch,
                    // not the clock value.
                    val currentTimeMillis = System.currentTimeMillis() - timeGetFetchData
                    if (DEBUG) { LogUtil.d(TAG, "difference:" + currentTimeMillis) }
                    if (currentTimeMillis >= threeHoursInMillis) {
                        if (DEBUG) { LogUtil.d(TAG, "timeGetFetchData null not set") }
                    } else {
                        if (fetchDataJob?.isActive == true) {
                            if (DEBUG) { LogUtil.d(TAG, "difference less than 3h and fetchDataJob?.isActive ") }
                            return@launch
                        }
                    }
                } else { if (DEBUG) { LogUtil.d(TAG, "timeGetFetchData null not set") } }

                if (DEBUG) { LogUtil.d(TAG, "job　cancel and　updateInfoFromNetwork　and　scheduleFetchDataFromServer") }
                fetchDataJob?.takeIf { it.isActive }?.cancel()
                // when network reconnected fetch data immediately
                viewModelScope.launch(Dispatchers.IO) {
                    updateInfoFromNetwork(appVer)
                }
                scheduleFetchDataFromServer(appVer)
            }
        }
    }

    /**
     * Cancels any running loop before starting another, so fetchDataJob only ever refers to one
     * loop; the first fetch from the loop happens after a full three-hour delay.
     */
    private fun scheduleFetchDataFromServer(appVer: String) {
        fetchDataJob?.takeIf { it.isActive }?.cancel()
        fetchDataJob = viewModelScope.launch(Dispatchers.IO) {
            while (true) {
                // wait for 3h then do auto fetch
                delay(threeHoursInMillis)
                updateInfoFromNetwork(appVer)
            }
        }
    }

    /**
     * Without an active network nothing runs. On a failed request nothing is saved and the fetch
     * time stays unchanged, but the app and camera checks still run against the stored data.
     * isDialogShow is false, so periodic refreshes never open the update dialog.
     */
    private suspend fun updateInfoFromNetwork(appVer: String) {
        if (!NetworkUtils.isNetworkActive()) return
        val webResult = repository.information()
        withContext(Dispatchers.Main) {
            if (webResult is Result.Success) {
                if (DEBUG) { LogUtil.d(TAG, "updateInfoFromNetwork success") }
                saveNotifyInfo(webResult.data, appVer)
                repository.recordTimeGetFetchData()
            }
            appUpdateInfo(appVer, false)
            // update camera info
            updateCameraFwInfo(CameraInformation.getInstance().getCameraInfo(0)?.version ?: return@withContext)
        }
    }

    /**
     * First fetch, run once from the caller with a Context. After saving, it recounts unread
     * items, posts notifications only when the announcement setting is on, and allows the dialog
     * when announcements or auto upload are enabled. It then starts the three-hour loop.
     */
    fun updateInfoFromNetworkFirst(context: Context, appVer: String) {
        if (DEBUG) { LogUtil.d(TAG, "infoFromWeb") }
        viewModelScope.launch(Dispatchers.IO) {
            val webResult = repository.information()
            withContext(Dispatchers.Main) {
                if (webResult is Result.Success) {
                    if (DEBUG) { LogUtil.d(TAG, "updateInfoFromNetwork success") }
                    saveNotifyInfo(webResult.data, appVer)
                    repository.recordTimeGetFetchData()
                }
                // Runs even when the request failed, so the unread count reflects whatever is
                // already in the database.
                setDataRepository()
                if (isAnnouncement()) {
                    notificationInfo(context)
                }
                appUpdateInfo(appVer, (isAnnouncement() || isAutoUpload()))
                scheduleFetchDataFromServer(appVer)
            }
        }
    }

    /**
     * Only called with a successful result. An empty server list therefore removes every stored
     * row, because no hash is kept.
     */
    private suspend fun saveNotifyInfo(saveItemList: List<InformationNotifyItem>, appVer: String) {
        val saveDataHashList = ArrayList<String>()
        withContext(Dispatchers.IO) {
            // add and update new data
            for (saveItem in saveItemList) {
                // Items for iOS, and items for the other app edition ("android_XV" when appVer
                // contains "pro", "android_XVPro" otherwise), are neither saved nor kept, so their
                // old rows are deleted below.
                if (saveItem.category.contains("ios")) { continue }
                if ((saveItem.category == "android_XV" && appVer.contains("pro")) ||
                    (saveItem.category == "android_XVPro" && !appVer.contains("pro"))
                ) { continue }
                val savedInformation = repository.getSaveDataByHash(saveItem.hash)
                if (savedInformation.isNotEmpty()) {   // data::update
                    if (DEBUG) { LogUtil.d(TAG, "savedInformation already exist") }
                    val show = savedInformation.get(0).isShow
                    val hasLanguage = savedInformation.get(0).language == saveItem.language
                    // A row that was already shown keeps its stored content and read state. An
                    // unshown row is replaced only when its language differs, and it reuses the
                    // stored id so the update hits the same row.
                    if (!show && !hasLanguage) { // data exists, not shown yet and language changed
                        saveItem.id = savedInformation[0].id
                        repository.updateItem(saveItem)
                        if (DEBUG) { LogUtil.d(TAG, "update data because language changed") }
                    }
                } else { // data::new
                    if (DEBUG) { LogUtil.d(TAG, "save new info") }
                    repository.insertItem(saveItem)
                }
                // The hash list lets the delete pass tell kept rows apart. Example: the server
                // sends A (new) and B (stored); the DB holds B and C; A is inserted, B is kept and
                // C is deleted.
                saveDataHashList.add(saveItem.hash)
            }
            // delete unused data
            val databaseAllList = repository.getAllItemFromDb()
            if (databaseAllList.isNotEmpty()) {
                for (dbData in databaseAllList) {
                    if (!saveDataHashList.contains(dbData.hash) || dbData.category == "ios") {
                        if (DEBUG) { LogUtil.d(TAG, "delete unused item:" + dbData.title + " ") }
                        repository.deleteByHash(dbData.hash)
                    }
                }
            }
        }
    }

    /**
     * Runs on the calling thread (Main here) but reads the database on a worker thread and join()s
     * it. The caller blocks until the read ends, and the count uses the finished list.
     */
    private fun setDataRepository() {
        if (DEBUG) { LogUtil.d(TAG, "setDataRepository ") }
        var databaseAllList: List<InformationNotifyItem> = mutableListOf()
        thread { databaseAllList = repository.getAllItemFromDb() }.join()
        var unShowNum = 0
        for (latestNotifyItem in databaseAllList) {
            if (DEBUG) { LogUtil.d(TAG, "saveAllList[" + latestNotifyItem + "] ") }
            if (!latestNotifyItem.isShow)
                unShowNum++
        }
        _unShowedNum.value = unShowNum
    }

    /**
     * Scans stored items whose category contains "android" and stops at the first one newer than
     * appVer. State moves null to APP and CAMERA to APP_CAMERA; APP and APP_CAMERA stay unchanged.
     * The dialog value is set synchronously, so this must run on the main thread.
     */
    private fun appUpdateInfo(appVer: String, isDialogShow: Boolean) {
        var isNewVersion = false
        val latestNotifyItem = repository.getAllInfo()

        for (saveItem in latestNotifyItem) {
            val category = saveItem.category
            if (!category.contains("android")) continue
            isNewVersion = checkVerNotification(appVer, saveItem.appVer)
            if (isNewVersion) {
                if (isDialogShow) { _showDialog.value = saveItem }
                if (updateMessageStr() == null) {
                    repository.saveUpdate(InfoUpdate.APP)
                    _updateMessage.postValue(InfoUpdate.APP)
                } else if (updateMessageStr() == InfoUpdate.CAMERA) {
                    repository.saveUpdate(InfoUpdate.APP_CAMERA)
                    _updateMessage.postValue(InfoUpdate.APP_CAMERA)
                }
                break
            }
        }
    }

    /**
     * A missing version or model drops only the camera part of the pending message; otherwise the
     * firmware info is checked against the given version.
     */
    fun updateMessage(cameraVersion: String?, cameraModel: String?, productID: Int?) {
        if (DEBUG) { LogUtil.d(TAG, "cameraVersion:" + cameraVersion + "/" +
                "cameraModel:" + cameraModel + "/" +
                "productID:" + productID + "/ ") }
        if (cameraVersion == null || cameraModel == null) {
            updateMessageDismissOrChange()
        } else {
            updateCameraFwInfo(cameraVersion, cameraModel, productID)
        }
    }

    private fun updateCameraFwInfo(cameraVersion: String, cameraModel: String, productID: Int?) {
        if (DEBUG) { LogUtil.d(TAG, "updateCameraFwInfo cameraVersion:" + cameraVersion + "/" +
                "cameraModel:" + cameraModel + "/" +
                "productID:" + productID + "/ ") }
        viewModelScope.launch(Dispatchers.IO) {
            val isSuccessGetFwInfo = withContext(Dispatchers.IO) {
                var infoPara: Any
                // A product ID is preferred; null or 0 falls back to the model string. Example:
                // productID 0 with model "X" passes "X".
                if (productID == null || productID == 0) infoPara = cameraModel else infoPara = productID
                checkUpdateCameraModel(infoPara)
            }
            // When the model lookup or the firmware fetch fails, the current message state is left
            // untouched.
            if (!isSuccessGetFwInfo) return@launch

            checkCameraFwVer(cameraVersion)
        }
    }

    /**
     * Uses the model type cached in CameraFwInfoUtil and always fetches firmware info again. With
     * no cached model, nothing happens.
     */
    private fun updateCameraFwInfo(cameraVersion: String) {
        if (DEBUG) { LogUtil.d(TAG, "updateCameraFwInfo cameraVersion:" + cameraVersion) }
        viewModelScope.launch(Dispatchers.IO) {
            val modelType = CameraFwInfoUtil.getInstance().getModelDType() ?: return@launch
            if (DEBUG) { LogUtil.d(TAG, "updateCameraFwInfo modelType:" + modelType) }
            val isSuccessGetFwInfo = withContext(Dispatchers.IO) {
                CameraFwInfoUtil.getInstance().getFirmwareInfo(modelType)
            }
            if (!isSuccessGetFwInfo) return@launch

            checkCameraFwVer(cameraVersion)
        }
    }

    /**
     * fetch firmware info again only when the camera model type changed
     */
    private suspend fun checkUpdateCameraModel(infoPara: Any): Boolean {
        val fwInfoUtil = CameraFwInfoUtil.getInstance()
        // An unknown model makes the whole firmware check stop, because the caller returns on
        // false.
        val modelType = fwInfoUtil.modelDType(infoPara) ?: return false
        // When the model is the same, the cached firmware info is reused and counted as success.
        if (modelType != fwInfoUtil.getModelDType()) {
            fwInfoUtil.setModelDType(modelType)
            return fwInfoUtil.getFirmwareInfo(modelType)
        }
        return true
    }

    /**
     * The firmware info version is divided by 10 and rounded to one decimal. Example: 23 gives
     * 2.3; camera "2.1" gives 2.1, and 2.3 > 2.1 raises CAMERA. Camera "2.1b" parses as 2.1, but
     * its trailing letter treats the camera as current.
     */
    private fun checkCameraFwVer(cameraVersion: String) {
        val fwVer =
            String.format(Locale.US, "%.1f", CameraFwInfoUtil.getInstance().getFW_version().toDouble() / 10)
                .toDouble()
        val cameraVer = removeAlphabets(cameraVersion).toDouble()
        val lastCharOfCameraVer = cameraVersion.last()
        if (DEBUG) { LogUtil.d(TAG, "cameraNumVer:" + cameraVer + "/infoNumVer:" + fwVer) }

        if (fwVer <= cameraVer || lastCharOfCameraVer.isLetter()) {
            updateMessageDismissOrChange()
        } else {
            // State moves null to CAMERA and APP to APP_CAMERA; CAMERA and APP_CAMERA already
            // include the camera part.
            if (updateMessageStr() == null) {
                if (DEBUG) { LogUtil.d(TAG, "app update info not show ") }
                repository.saveUpdate(InfoUpdate.CAMERA)
                _updateMessage.postValue(InfoUpdate.CAMERA)
            } else if (updateMessageStr() == InfoUpdate.APP) {
                if (DEBUG) { LogUtil.d(TAG, "app update info show ") }
                repository.saveUpdate(InfoUpdate.APP_CAMERA)
                _updateMessage.postValue(InfoUpdate.APP_CAMERA)
            }

            // postValue is applied later on the main thread, so this log may still show the
            // previous value.
            if (DEBUG) { LogUtil.d(TAG, "show message:" + _updateMessage.value + " ") }
        }
    }

    /**
     * Reads the saved state from the repository each time, so callers always see the latest saved
     * value rather than a cached one.
     */
    fun updateMessageStr(): InfoUpdate? { return repository.getUpdate() }

    /**
     * Removes only the camera part: CAMERA becomes null and APP_CAMERA becomes APP. null and APP
     * are left as they are.
     */
    private fun updateMessageDismissOrChange() {
        if (repository.getUpdate() == InfoUpdate.CAMERA) {
            repository.saveUpdate(null)
            _updateMessage.postValue(null)
        } else if (repository.getUpdate() == InfoUpdate.APP_CAMERA) {
            repository.saveUpdate(InfoUpdate.APP)
            _updateMessage.postValue(InfoUpdate.APP)
        }
    }

    /**
     * push notifications for warning items and for unshown items
     * that are not app update information
     */
    private fun notificationInfo(context: Context) {
        try {
            // display information not showed
            val saveItemList: MutableList<InformationNotifyItem> = ArrayList()
            val databaseItemList = repository.getAllInfo()
            if (DEBUG) { LogUtil.d(TAG, "saveItemList:" + databaseItemList + " ") }
            // Display unread update information
            for (databaseItem in databaseItemList) {
                // Warning items are notified every time, even when already shown. Other items are
                // notified only while unread and outside the android categories, which are handled
                // by the update dialog instead.
                if (databaseItem.category == "warning") {
                    saveItemList.add(databaseItem)
                } else if (!databaseItem.isShow && !databaseItem.category.contains("android")) {
                    saveItemList.add(databaseItem)
                    if (DEBUG) { LogUtil.d(TAG, "add list:" + databaseItem.title + " ") }
                }
            }
            for (saveItem in saveItemList) {
                InformationNotificationManager.showNotification(saveItem, context)
            }
        } catch (e: Exception) {
            if (DEBUG) { LogUtil.d(TAG, "notificationInfo exception:" + e + " ") }
        }
    }

    /**
     * return count of unShow data
     */
    fun getUnShowedNum_2(): Int {
        if (DEBUG) { LogUtil.d(TAG, "getUnShowedNum ") }
        _unShowedNum.value = repository.getUnShowedNum()
        return repository.getUnShowedNum()
    }

    /**
     * update Notification lists display to true
     */
    fun showedAllList() {
        val databaseAllList = repository.getAllInfo()
        viewModelScope.launch(Dispatchers.IO) {
            repository.resetNotificationList(databaseAllList)
        }
        _unShowedNum.value = 0

    }

    /**
     * @param appVer application version
     * @param infoVer version given in the information
     * @return whether infoVer is newer than appVer
     */
    private fun checkVerNotification(appVer: String, infoVer: String): Boolean {
        var infoVer = infoVer
        if (DEBUG) { LogUtil.d(TAG, "appVer:" + appVer + " infoVer:" + infoVer + " ") }
        if (infoVer == "") return false
        try {
            // A "a/b" value holds separate versions: the part before the slash is for the standard
            // app and the part after it for the "pro" app.
            if (infoVer.contains("/")) {
                val infoVerSplit = infoVer.split("/").toTypedArray()
                if (appVer.contains("pro")) {
                    if (DEBUG) { LogUtil.d(TAG, "XactiViewerPro ") }
                    infoVer = infoVerSplit[1]
                } else {
                    if (DEBUG) { LogUtil.d(TAG, "XactiViewer ") }
                    infoVer = infoVerSplit[0]
                }
            }
            if (DEBUG) { LogUtil.d(TAG, "newInfoVer:$infoVer  ") }
            val infoVerSplitDot = infoVer.split(".").toTypedArray()
            val appVerSplitDot = appVer.split(".").toTypedArray()
            if (DEBUG) { LogUtil.d(TAG, "infoVerSplitDot.size:" + infoVerSplitDot.size + " appVerSplitDot.size:" + appVerSplitDot.size + " ") }
            // Compares numerically up to the shorter length, and the first part that differs
            // decides. Example: app "1.4.2" against info "1.10" gives 10 > 4, so true; info "1.4"
            // matches every compared part, so false.
            val appVersionSize = Math.min(appVerSplitDot.size, infoVerSplitDot.size)
            for (i in 0 until appVersionSize) {
                if (DEBUG) { LogUtil.d(TAG, "infoVerSplitDot:" + infoVerSplitDot[i].toInt() + " appVerSplitDot:" + appVerSplitDot[i].toInt() + " ") }
                if (infoVerSplitDot[i].toInt() != appVerSplitDot[i].toInt()) {
                    var show = false
                    if (infoVerSplitDot[i].toInt() > appVerSplitDot[i].toInt()) {
                        show = true
                    } else if (DEBUG) { LogUtil.d(TAG, "dialog not show") }
                    return show
                }
            }
        } catch (e: Exception) {
            if (DEBUG) { LogUtil.e(TAG, "checkAppVerNotification Exception:" + e + " ") }
            return false
        }

        return false
    }

    /**
     * Keeps digits, dots and any other non-letter characters so the result can be parsed as a
     * number.
     */
    private fun removeAlphabets(input: String): String {
        return input.filterNot { it.isLetter() }
    }

    private fun isAnnouncement(): Boolean {
        val prefs = XacApplication.context.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
        // Defaults to true when the setting was never saved, so announcements are on by default.
        return prefs.getBoolean("AnnouncementSetting", true)
    }

    private fun isAutoUpload(): Boolean {
        val mSetting = SettingManager(XacApplication.context)
        return mSetting.isAutoUpload
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the three-hour fetch loop together with the ViewModel.
        fetchDataJob?.cancel()
    }
}
