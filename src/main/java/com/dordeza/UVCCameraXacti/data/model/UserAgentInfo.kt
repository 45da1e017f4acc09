/*
 * Groups four mutable string fields, each reassignable after construction, into one value.
 */
package com.dordeza.UVCCameraXacti.data.model

data class UserAgentInfo (
    var CameraSerialNumber: String,
    var OrganizationID: String,
    var CameraConnection: String,
    var InternetConnection: String,
)
