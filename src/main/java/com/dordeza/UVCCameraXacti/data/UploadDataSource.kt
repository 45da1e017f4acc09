/*
 * Sends a media file and its companion inf file to the server as one multipart form, reporting
 * upload progress as a percentage and turning the reply or any caught failure into a ResultItem.
 * upload builds the body through makeBody, passes it with the token and tag to ApiRequest, and
 * reads name and updated_at from the reply's "data" object. makeBody takes the MIME type from the
 * media path's extension via getMimeType. It wraps the form in a CountingRequestBody whose
 * listener reports the first progress event and then at most one per second.
 */
package com.dordeza.UVCCameraXacti.data

import android.webkit.MimeTypeMap

import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.FileAlreadyUploadedException
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.data.model.UploadItem
import com.dordeza.UVCCameraXacti.ui.items.CountingRequestBody
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.FileUtils
import com.dordeza.UVCCameraXacti.utils.LogUtil

import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody

class UploadDataSource {
    private val TAG = "UploadDataSource"

    /**
     * Blocks until the request completes, and callback receives percentages while the body is
     * written. Every caught exception becomes a ResultItem.Error carrying the media file's name
     * rather than the inf file's.
     */
    fun upload(token: String, mediaFile: File, infFile: File, tag: String, callback: (Int) -> Unit): ResultItem<UploadItem> {
        try {
            val data = ApiRequest(token).upload(makeBody(mediaFile, infFile, callback), tag).getJSONObject("data")
            val name = data.getString("name")
            val updatedAt = data.getString("updated_at")
            val uploadItem = UploadItem(name = name, updated_at = updatedAt)
            return ResultItem.Success(uploadItem)
        } catch (e: BadRequestException) {
            LogUtil.w(TAG, "BadRequestException")
            return ResultItem.Error(e, FileUtils.getFileName(mediaFile))
        } catch (e: UnauthorizedException) {
            LogUtil.w(TAG, "UnauthorizedException")
            return ResultItem.Error(e, FileUtils.getFileName(mediaFile))
        } catch (e: FileAlreadyUploadedException) {
            LogUtil.w(TAG, "FileAlreadyUploadedException")
            return ResultItem.Error(e, FileUtils.getFileName(mediaFile))
        } catch (e: SocketTimeoutException) {
            LogUtil.w(TAG, "error upload")
            LogUtil.w(TAG, "$e")
            LogUtil.w(TAG, "${e.javaClass.typeName}")
            return ResultItem.Error(e, FileUtils.getFileName(mediaFile))
        } catch (e: IOException) {
            LogUtil.w(TAG, "error upload")
            LogUtil.w(TAG, "$e")
            LogUtil.w(TAG, "${e.javaClass.typeName}")
            return ResultItem.Error(e, FileUtils.getFileName(mediaFile))
        }

    }

    private fun makeBody(mediaFile: File, infFile: File, callback: (Int) -> Unit): CountingRequestBody {
        // mime
        val url = mediaFile.path
        // Null when the extension is unknown to MimeTypeMap; then both parts get no media type and
        // the "type" field below is sent as the text "null".
        val mimeType = getMimeType(url)

        // client
        val client = OkHttpClient.Builder().apply {
            connectTimeout(10, TimeUnit.MINUTES)
            readTimeout(10, TimeUnit.MINUTES)
            writeTimeout(10, TimeUnit.MINUTES)
        }

        // body
        val requestBody = mediaFile.asRequestBody(mimeType?.toMediaTypeOrNull())
        // The inf part is labelled with the media file's MIME type, not one derived from its own
        // extension.
        val requestInfBody = infFile.asRequestBody(mimeType?.toMediaTypeOrNull())
        val filename = FileUtils.getFileName(mediaFile)
        val infFilename = FileUtils.getFileName(infFile)

        // The form carries three parts in order: the MIME type as plain text, the media file under
        // "file" and the inf file under "inf", each file with its own name.
        val formBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("type", mimeType.toString())
            .addFormDataPart("file", filename, requestBody)
            .addFormDataPart("inf", infFilename, requestInfBody)
            .build()

        return CountingRequestBody(formBody, object : CountingRequestBody.Listener {
            // Stays null until the first progress event, so that first event is always reported
            // and starts the one-second window.
            private var startTime: Long? = null
            private val threshold = 1000

            override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {
                if (startTime == null) {
                    startTime = System.currentTimeMillis()
                    callback.invoke(progress(bytesWritten, contentLength))
                }
                else {
                    val curTime = System.currentTimeMillis()
                    // With events at 0 ms, 400 ms and 1000 ms, the first and last are reported and
                    // 400 ms is dropped; each report restarts the window from its own time.
                    if (curTime - startTime!! >= threshold) {
                        startTime = curTime
                        callback.invoke(progress(bytesWritten, contentLength))
                    }
                }
            }

            private fun progress(bytesWritten: Long, contentLength: Long): Int {
                // Float math keeps small fractions from truncating to zero before scaling: 2,500
                // of 10,000 bytes gives 0.25 × 100 = 25.
                return (1.0f * bytesWritten / contentLength * 100).toInt()
            }
        })
    }

    private fun getMimeType(fileUrl: String): String? {
        // Takes the extension from the path, for example "clip.mp4" gives "mp4", which the
        // singleton maps to "video/mp4".
        val extension = fileUrl.let { MimeTypeMap.getFileExtensionFromUrl(it) }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }
}
