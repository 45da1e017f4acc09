/*
 * Lets coroutines on any dispatcher call updateWarningText by running the view changes on the main
 * thread.
 */
package com.dordeza.UVCCameraXacti.view

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CameraSettingMenuActivity.updateWarningTextOnMain(position: Int) {
    withContext(Dispatchers.Main) {
        updateWarningText(position)
    }
}
