/*
 * Picks the remote pointer level from the camera model and the user's plan. A CX-MT500 always gets
 * FUNCTION_OFF. Otherwise only a successful user lookup with one of four listed plan codes enables
 * cursor-only mode.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.camera.RemotePointerLevel
import com.dordeza.UVCCameraXacti.data.model.UserInformation
import com.dordeza.UVCCameraXacti.utils.SettingManager

object RemotePointerModel {
    fun getRemotePointerLevel(userInformation:Result<UserInformation>?) : RemotePointerLevel{

        // The model comes from SuperZoomModel's camera info, not from RemoteFunctionModel, so it
        // must be set there for this check to take effect.
        if(SuperZoomModel.currentCameraAngleInfo.currentModel.contains("CX-MT500")){
            return RemotePointerLevel.FUNCTION_OFF
        }

        val context = XacApplication.context
        val settingManager = SettingManager(context)

        if(userInformation is Result.Success){

            val plan_type = userInformation.data.xbp_plan_type
            // e.g. "03.01" gives FUNCTION_ONLY_CURSOL, while "03.02" or any other unlisted code
            // falls to FUNCTION_OFF.
            when(plan_type){
                "02.01" -> return RemotePointerLevel.FUNCTION_ONLY_CURSOL
                "02.02" -> return RemotePointerLevel.FUNCTION_ONLY_CURSOL
                "03.01" -> return RemotePointerLevel.FUNCTION_ONLY_CURSOL
                "03.03" -> return RemotePointerLevel.FUNCTION_ONLY_CURSOL

                else -> {
                    return RemotePointerLevel.FUNCTION_OFF
                }
            }
        } else{
            return RemotePointerLevel.FUNCTION_OFF
        }
    }
}
