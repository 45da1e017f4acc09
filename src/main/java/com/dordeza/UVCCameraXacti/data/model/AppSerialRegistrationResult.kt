/*
 * Wraps parsed AppData; the default holds an AppData with every field unset.
 */
package com.dordeza.UVCCameraXacti.data.model

data class AppSerialRegistrationResult(
    val data: AppData = AppData()
)
