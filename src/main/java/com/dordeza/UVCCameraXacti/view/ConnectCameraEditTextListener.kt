/*
 * Stores each input from a dialog's edit field in a reference shared with the caller, which later
 * reads the latest text from it.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

import kotlin.jvm.internal.Ref

internal class ConnectCameraEditTextListener(
    private val editTextInput: Ref.ObjectRef<String>,
) : ConfirmDialog.EditTextInputListener {
    override fun onEditTextInput(input: String) {
        //EditText内で文字が入力され次第editTextInputに格納
        editTextInput.element = input
    }
}
