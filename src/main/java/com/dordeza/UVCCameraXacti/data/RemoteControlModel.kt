/*
 * Decides how much remote control to allow from the current camera model and the user's plan type.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.camera.RemoteControlLevel
import com.dordeza.UVCCameraXacti.data.model.UserInformation

object RemoteControlModel {

    fun getRemoteControlLevel(userInformation: Result<UserInformation>?): RemoteControlLevel {
        // The model check comes first: any model string containing "CX-MT500" gives FUNCTION_OFF,
        // even when the user information is Success.
        if (SuperZoomModel.currentCameraAngleInfo.currentModel.contains("CX-MT500")) {
            return RemoteControlLevel.FUNCTION_OFF
        }

        if (userInformation is Result.Success<UserInformation>) {
            // Only "02.01", "02.02", "03.01" and "03.03" give FUNCTION_VER_1. For example, "03.02"
            // or an unlisted code gives FUNCTION_OFF.
            return when (userInformation.data.xbp_plan_type) {
                "01.01" -> RemoteControlLevel.FUNCTION_OFF
                "01.02" -> RemoteControlLevel.FUNCTION_OFF
                "01.03" -> RemoteControlLevel.FUNCTION_OFF
                "02.01" -> RemoteControlLevel.FUNCTION_VER_1
                "02.02" -> RemoteControlLevel.FUNCTION_VER_1
                "03.01" -> RemoteControlLevel.FUNCTION_VER_1
                "03.02" -> RemoteControlLevel.FUNCTION_OFF
                "03.03" -> RemoteControlLevel.FUNCTION_VER_1
                else -> RemoteControlLevel.FUNCTION_OFF
            }
        } else {
            // A failed user-information Result always gives FUNCTION_OFF.
            return RemoteControlLevel.FUNCTION_OFF
        }
    }

}
