/*
 * Closes the shared xaccma client on CameraSettingMenuActivity, passing 1000L.
 */
package com.dordeza.UVCCameraXacti.view

suspend fun closeXaccma() {

    CameraSettingMenuActivity.xaccma.close(1000L)
}
