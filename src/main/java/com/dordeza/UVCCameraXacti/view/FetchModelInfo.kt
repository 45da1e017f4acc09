/*
 * Requests model info for the product id held in pId and hands the result back by storing it in
 * ret.element instead of returning it.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.data.model.FwUpdateResult
import com.dordeza.UVCCameraXacti.utils.LogUtil
import kotlin.jvm.internal.Ref

suspend fun fetchModelInfo(
    activity: CameraSettingMenuActivity,
    ret: Ref.ObjectRef<FwUpdateResult<Int>>,
    authHeader: String,
    pId: Ref.IntRef
) {

    // -- modelInfo API start --
    if (activity.DEBUG) LogUtil.d(activity.TAG, "start getModelInfo()")
    var result = activity.getModelInfo(authHeader, pId.element)
    ret.element = result
}
