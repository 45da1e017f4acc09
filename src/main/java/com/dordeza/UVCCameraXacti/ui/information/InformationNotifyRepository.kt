/*
 * Fetches information notices from the network, parses the JSON reply into InformationNotifyItem
 * rows, and reads and writes those rows through a DAO. The companion holds state shared by every
 * instance: the DAO, the last fetch time, a pending update kind, and AllInfoList, the latest
 * ordered snapshot read from the database. getAllInfo and getUnShowedNum read only that snapshot,
 * so they see an empty list until getAllItemFromDb has run. resetNotificationList marks items as
 * shown and then rebuilds the snapshot.
 */
package com.dordeza.UVCCameraXacti.ui.information

import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.utils.NetworkUtils
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class InformationNotifyRepository {

    companion object {
        private const val TAG = "InformationNotifyRepository"
        private const val DEBUG = false
        /**
         * Created from the application context on first access to the companion, so all instances
         * share one DAO.
         */
        internal val informationNotifyItemDao = InformationNotifyDatabase.getDatabase(XacApplication.context).informationNotifyItemDao()
        var mInfoUpdate: InfoUpdate? = null
        /**
         * Stays null until recordTimeGetFetchData is first called.
         */
        private var timeGetFetchData : Long? = null
        /**
         * Replaced only by getAllItemFromDb, which runs again after resetNotificationList.
         */
        private var AllInfoList: List<InformationNotifyItem> = emptyList()
    }

    enum class InfoUpdate {
        APP,
        CAMERA,
        APP_CAMERA
    }


    /**
     * Returns an error without any request when the network is inactive; the request runs on the
     * IO dispatcher, and a failed response or a null parse both give the same "get data error".
     */
    suspend fun information(): Result<MutableList<InformationNotifyItem>> {
        if (!NetworkUtils.isNetworkActive()) {
            return Result.Error(IOException("network Error"))
        }

        val src = InformationNotifyDataSource()
        val getResp = withContext(Dispatchers.IO) {
            src.getInformationFromNetwork()
        }
        if (getResp is Result.Success) {

            val retItem = parseJson(getResp.data)
            return if (retItem != null)
                Result.Success(retItem)
            else
                Result.Error(IOException("get data error"))
        } else {
            return Result.Error(IOException("get data error"))
        }
    }

    fun recordTimeGetFetchData(){
        timeGetFetchData = System.currentTimeMillis()
    }

    fun getTimeGetFetchData() : Long? = timeGetFetchData


    /**
     * Any exception, such as bad JSON or one entry that is not an object, makes the whole result
     * null, so one bad entry drops every item. The top-level ver and language are copied onto
     * every item, and each item gets id 0.
     */
    private fun parseJson(str: String): MutableList<InformationNotifyItem>? {
        val list = mutableListOf<InformationNotifyItem>()

        try {
            val obj = JSONObject(str)

            val ver = getJsonDataItem(obj, "ver")
            val lang = getJsonDataItem(obj, "language")

            // getJSONArray throws when "data" is missing, so that case ends in the catch block
            // below.
            val dataArray = obj.getJSONArray("data") ?: return null

            for (i in 0 until dataArray.length()) {
                val itemObj = dataArray.getJSONObject(i)
                val cate = getJsonDataItem(itemObj, "category")
                val date = getJsonDataItem(itemObj, "date")//日付
                val title = getJsonDataItem(itemObj, "title")
                val type = getJsonDataItem(itemObj, "type")
                val message = getJsonDataItem(itemObj, "message")
                val link = getJsonDataItem(itemObj, "link")
                val app = getJsonDataItem(itemObj, "app")
                val appVer = getJsonDataItem(itemObj, "appVer")
                val camVer = getJsonDataItem(itemObj, "cameraVer")
                val camModel = getJsonDataItem(itemObj, "cameraModel")
                val hash = getJsonDataItem(itemObj, "hash")
                val expire = getJsonDataItem(itemObj, "expire")

                list.add(
                    InformationNotifyItem(
                        0,
                        ver, lang, cate, date, title, type, message, link, app, appVer, camVer,
                        camModel, hash, expire
                    )
                )
            }
            return list

        } catch (e: Exception) {
            return null
        }
    }

    /**
     * A missing key makes getString throw JSONException, which yields an empty string instead of
     * failing the parse.
     */
    private fun getJsonDataItem(jsonObject: JSONObject, key: String): String {
        try {
            return jsonObject.getString(key)
        } catch (e: JSONException) {
            return ""
        }
    }

    fun getSaveDataByHash(hash: String): List<InformationNotifyItem> {
        return informationNotifyItemDao.getItemByHash(hash)
    }

    /**
     * Orders items into three groups: category exactly "warning" first, then any category
     * containing "android", then the rest, keeping DAO order inside each group. For example,
     * categories [info, warning, android_x] come out as [warning, android_x, info].
     */
    fun getAllItemFromDb(): MutableList<InformationNotifyItem> {
        val getList = informationNotifyItemDao.getAllItem()
        val warningItems = mutableListOf<InformationNotifyItem>()//warning
        val androidItems = mutableListOf<InformationNotifyItem>()//android
        val otherItems = mutableListOf<InformationNotifyItem>()//other
        val listAll = mutableListOf<InformationNotifyItem>()//all
        for (item in getList) {
            if (item.category == "warning") {
                warningItems.add(item)
            } else if (item.category.contains("android")) {
                androidItems.add(item)
            } else
                otherItems.add(item)
        }
        listAll.addAll(warningItems)
        listAll.addAll(androidItems)
        listAll.addAll(otherItems)

        AllInfoList = listAll

        return listAll
    }

    fun saveUpdate(info : InfoUpdate?){
        mInfoUpdate = info
    }

    fun getUpdate() : InfoUpdate? = mInfoUpdate

    fun updateItem(item : InformationNotifyItem){
        informationNotifyItemDao.update(item)
    }

    fun deleteByHash(hash:String){
        informationNotifyItemDao.deleteByHash(hash)
    }

    fun insertItem(item: InformationNotifyItem){
        informationNotifyItemDao.insert(item)
    }

    fun getAllInfo(): List<InformationNotifyItem> = AllInfoList

    /**
     * Sets the flag on the passed object first, then persists it on the IO dispatcher.
     */
    private suspend fun setIsShowed(item: InformationNotifyItem){
        item.isShow = true
        withContext(Dispatchers.IO) {
            informationNotifyItemDao.update(item)
        }
    }

    /**
     * Counts the cached snapshot, not the database, so the result reflects the last
     * getAllItemFromDb call.
     */
    fun getUnShowedNum(): Int {
        var count = 0
        for (item in AllInfoList) {
            if ( !item.isShow)
                ++count
        }
        return count
    }

    /**
     * Writes only items not yet shown, then reloads the snapshot so getUnShowedNum sees the new
     * flags.
     */
    suspend fun resetNotificationList(list: List<InformationNotifyItem>) {
            for (item in list) {
                if ( !item.isShow)
                    setIsShowed(item)
            }
        getAllItemFromDb()
    }

}
