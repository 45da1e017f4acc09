/*
 * Runs a prepared Retrofit call on the IO dispatcher and reads the response body as text. It
 * parses the text as a JSON map of IDs to string lists, then picks the entry whose key matches the
 * product ID written as uppercase hex. That entry fills the shared cameraModel. Success, Failure
 * or Exception goes into isResult.element, which the caller reads once invoke returns.
 */
package com.dordeza.UVCCameraXacti.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dordeza.UVCCameraXacti.data.model.WebAccessResult
import com.dordeza.UVCCameraXacti.utils.FirmwareUpdateProcedure.CameraModel
import com.dordeza.UVCCameraXacti.utils.FirmwareUpdateProcedure.Companion.DEBUG
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale
import kotlin.jvm.internal.Ref

class CameraModelInfoRequest(
    private val url: String,
    private val cameraModel: CameraModel,
    private val isResult: Ref.ObjectRef<WebAccessResult<Any>>,
    private val call: Call<ResponseBody>,
    private val pId: Int,
) {
    /**
     * Returns nothing; all results go through the shared isResult reference.
     */
    suspend operator fun invoke() {
        try {
            withContext(Dispatchers.IO) {
                call.execute()
            }.let { response ->
                if (DEBUG)
                    LogUtil.d(
                        TAG,
                        "getModelInfo get model_database.txt response = $response"
                    )
                // Both conditions must hold: an HTTP success code and a response description that
                // contains the expected url.
                if (response.isSuccessful &&
                    response.toString().contains(url)
                ) {
                    response.body()?.run {
                        val inputStream = byteStream()
                        val outputStream = ByteArrayOutputStream()
                        inputStream.copyTo(outputStream)
                        val fileString = outputStream.toByteArray().decodeToString()
                        inputStream.close()
                        outputStream.close()
                        // The expected shape is a JSON object of string lists, such as {"0x1A2B":
                        // ["name", "type"]}.
                        val jsonModelList = Gson()
                            .fromJson<MutableMap<String, MutableList<String>>>(
                                fileString,
                                object : TypeToken<MutableMap<String, MutableList<String>>>() {}.type,
                            ).map {
                                JsonModelData(it.key, it.value)
                            }
                        // For example, pId 6699 gives toString(16) "1a2b" and then "0x1A2B". There
                        // is no zero padding, so keys must match that exact form.
                        val nowPId = "0x" + pId.toString(16).uppercase(Locale.ROOT)
                        jsonModelList.firstOrNull { model ->
                            model.id == nowPId
                        }?.let { currentModel ->
                            cameraModel.pId = currentModel.id
                            // The list must hold at least two items, name then type. A shorter
                            // list throws, and the generic catch reports that as an Exception.
                            cameraModel.name = currentModel.data[0]
                            cameraModel.type = currentModel.data[1]
                            isResult.element = WebAccessResult.Success(cameraModel)
                        } ?: run {
                            if (DEBUG) LogUtil.d(TAG, "modelList.firstOrNull failed")
                            isResult.element = WebAccessResult.Failure(
                                "modelList.firstOrNull failed",
                            )
                        }
                    }
                } else {
                    if (DEBUG) LogUtil.d(TAG, "response failed")
                    isResult.element = WebAccessResult.Failure(
                        "response failed"
                    )
                }
            }
        } catch (e: IOException) {
            if (DEBUG)
                LogUtil.e(TAG, "Failed to execute the request: ${e.message}")
            isResult.element = WebAccessResult.Exception(
                exception = e
            )
        } catch (e: Exception) {
            if (DEBUG)
                LogUtil.e(TAG, "Failed to execute Exception: ${e.message}")
            isResult.element = WebAccessResult.Exception(
                exception = e
            )
        }
    }

    companion object {
        /**
         * Log lines share the firmware update procedure's tag.
         */
        private const val TAG = "FirmwareUpdateProcedure"
    }
}
