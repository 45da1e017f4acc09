/*
 * One serial entry; AppSerialCache fills missing JSON fields with -1 or empty strings.
 */
package com.dordeza.UVCCameraXacti.data.model.appSerialAssign

data class AppSerial(
    val id:Int,
    val appSerialId:Int,
    val cameraSerial:String,
    val serialType:String,
    val status:String
)
