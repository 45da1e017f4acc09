/*
 * Holds a result: success view data, an error or an authError, all null by default.
 */
package com.dordeza.UVCCameraXacti.ui.user_information

data class UserInformationResult (
    val success: UserInformationView? = null,
    val error: Int? = null,
    val authError: Int? = null,
)
