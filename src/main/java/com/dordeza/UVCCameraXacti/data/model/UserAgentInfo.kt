/*
 * Groups four mutable string fields, each reassignable after construction, into one value.
 */
package com.dordeza.UVCCameraXacti.data.model

data class UserAgentInfo (
    var cameraSerialNumber: String,
    var organizationID: String,
    var cameraConnection: String,
    var internetConnection: String,
)
