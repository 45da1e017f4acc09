/*
 * One assignment from a JSON array, tying ids, uuid and name to its nested AppSerial; absent
 * fields get defaults.
 */
package com.dordeza.UVCCameraXacti.data.model.appSerialAssign

data class AppSerialAssigns(
    val id:Int,
    val organization:Int,
    val cameraId:Int,
    val userId:Int,
    val uuid:String,
    val name:String,
    val bundleId:String,
    val createAt:String,
    val updateAt:String,
    val appSerial: AppSerial
)
