/*
 * Fetches camera model information for the given product id with the supplied auth header and
 * stores the result in the caller's reference.
 */
package com.dordeza.UVCCameraXacti.utils

import com.dordeza.UVCCameraXacti.data.model.WebAccessResult

import kotlin.jvm.internal.Ref

internal suspend fun FirmwareUpdateProcedure.downloadCameraModelInfo(result: Ref.ObjectRef<WebAccessResult<Any>>, authHeader: String, pId: Int) {
    if (FirmwareUpdateProcedure.DEBUG) {
        LogUtil.d("FirmwareUpdateProcedure", "start getModelInfo()")
    }
    result.element = getCameraModelInformation(authHeader, pId)
}
