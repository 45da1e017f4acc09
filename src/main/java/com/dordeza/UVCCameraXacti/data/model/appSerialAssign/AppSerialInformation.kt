/*
 * Parsed assignment list; AppSerialCache sets isAllow true exactly when serialList is non-empty.
 */
package com.dordeza.UVCCameraXacti.data.model.appSerialAssign

data class AppSerialInformation(
    val isAllow:Boolean = false,
    val serialList:List<AppSerialAssigns> = emptyList()
)
