package com.dordeza.UVCCameraXacti.ui.user_information

/**
 * Data validation state of the user information form.
 */
data class UserInformationFormState(
    val userInformationError: Int? = null,
    val passwordError: Int? = null,
    val isDataValid: Boolean = false
)
