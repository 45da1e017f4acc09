/*
 * Downloads a firmware file and reports the outcome. The call runs on the IO dispatcher inside a
 * coroutine launched in the given scope, and its body goes to doDownloadFirmware. The outcome is
 * stored in the shared result reference, which is read only after that coroutine is joined.
 */
package com.dordeza.UVCCameraXacti.utils

import com.dordeza.UVCCameraXacti.data.model.WebAccessResult
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal suspend fun FirmwareUpdateProcedureDownloadFirmware(
    scope: CoroutineScope,
    createDownloadService: RetrofitInterface,
    newAuthTokenForDownloadService: String,
    firmwareInfo: FirmwareUpdateProcedure.WebFirmwareInfo,
    result: Ref.ObjectRef<WebAccessResult<Any>>,
    firmwareUpdateProcedure: FirmwareUpdateProcedure,
    downloadFile: File,
) {
    val call = createDownloadService.downloadFileByUrl(
        newAuthTokenForDownloadService, firmwareInfo.url.replace("https://firmware-host.example/", "")
    )
    val job = scope.launch {
        result.element = try {
            val responseBody = withContext(Dispatchers.IO) { call.execute() }
            responseBody.body()?.let { body ->
                firmwareUpdateProcedure.doDownloadFirmware(
                    body, downloadFile, firmwareInfo
                )
            } ?: WebAccessResult.Failure("Body null")
        } catch (e: Exception) {
            if (FirmwareUpdateProcedure.DEBUG)
                LogUtil.d("FirmwareUpdateProcedure", e.message.toString())
            WebAccessResult.Failure("Body null")
        }
    }
    // Suspends until the result is written, and any thrown exception has already been turned into
    // a Failure by then.
    job.join()

    when (result.element) {
        is WebAccessResult.Success -> {
            // Success reports progress 50, and every other outcome ends the procedure as a
            // download error.
            firmwareUpdateProcedure.listener?.onUpdateProgress(
                50.0
            )
        }

        is WebAccessResult.Failure -> firmwareUpdateProcedure.processFinish(FirmwareUpdateProcedure.Reason.DownloadError)
        is WebAccessResult.Exception -> firmwareUpdateProcedure.processFinish(FirmwareUpdateProcedure.Reason.DownloadError)
    }
}
