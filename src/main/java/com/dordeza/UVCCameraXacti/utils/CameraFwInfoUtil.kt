/*
 * Keeps what the firmware server offers for the connected camera: the model type of the camera
 * (the folder name on the server, from Model_DataBase) and the latest firmware version for it.
 * FW_version is in tenths (102 is v10.2), 0 while unknown. The requests are those of
 * FirmwareUpdateProcedure, with its address and credentials.
 */
package com.dordeza.UVCCameraXacti.utils

import android.util.Base64
import com.dordeza.UVCCameraXacti.data.model.WebAccessResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.math.roundToInt

class CameraFwInfoUtil private constructor() {

    /**
     * summary Webの最新ファームウェアバージョン(10倍値、未取得は0)
     */
    @JvmField
    var FW_version: Int = 0

    private var modelDType: String? = null

    fun getFW_version(): Int = FW_version

    fun getModelDType(): String? = modelDType

    fun setModelDType(modelType: String) {
        modelDType = modelType
    }

    /**
     * summary カメラのモデルタイプを Model_DataBase から取得
     * @param infoPara プロダクトID(Int)またはモデル名(String)
     * @return モデルタイプ、見つからない場合は null
     */
    suspend fun modelDType(infoPara: Any): String? {
        val procedure = withContext(Dispatchers.Main) { FirmwareUpdateProcedure.getInstance() }
        val service = procedure.createDownloadService(RetrofitInterface::class.java, FirmwareUpdateProcedure.DOWNLOAD_BASE_URL)
        val url = if (FirmwareUpdateProcedure.DEBUG) "apps/firmware/dev/Model_DataBase.txt" else "apps/firmware/Model_DataBase.txt"
        return try {
            val response = withContext(Dispatchers.IO) { service.downloadFileByUrl(authHeader(procedure), url).execute() }
            if (!response.isSuccessful) return null
            val models: Map<String, List<String>> = Gson().fromJson(
                response.body()?.string() ?: return null,
                object : TypeToken<Map<String, List<String>>>() {}.type
            )
            // Keys are "0x" + product ID in upper-case hex; values are [name, type].
            when (infoPara) {
                is Int -> models["0x" + infoPara.toString(16).uppercase(Locale.ROOT)]?.getOrNull(1)
                is String -> models.values.firstOrNull { it.isNotEmpty() && infoPara.contains(it[0]) }?.getOrNull(1)
                else -> null
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "modelDType: ${e.message}")
            null
        }
    }

    /**
     * summary モデルタイプの最新ファームウェア情報を取得し FW_version に保持
     * @return 取得できた場合 true
     */
    suspend fun getFirmwareInfo(modelType: String): Boolean {
        val procedure = withContext(Dispatchers.Main) { FirmwareUpdateProcedure.getInstance() }
        val result = procedure.getLatestWebFirmwareInformation(authHeader(procedure), modelType)
        if (result !is WebAccessResult.Success) return false
        FW_version = ((result.data as FirmwareUpdateProcedure.WebFirmwareInfo).fwVersion * 10).roundToInt()
        return true
    }

    private fun authHeader(procedure: FirmwareUpdateProcedure): String =
        "Basic " + Base64.encodeToString("${procedure.strUsername}:${procedure.strPassword}".toByteArray(), Base64.NO_WRAP)

    companion object {
        private const val TAG = "CameraFwInfoUtil"

        @Volatile
        private var instance: CameraFwInfoUtil? = null

        @JvmStatic
        fun getInstance(): CameraFwInfoUtil =
            instance ?: synchronized(this) { instance ?: CameraFwInfoUtil().also { instance = it } }
    }
}
