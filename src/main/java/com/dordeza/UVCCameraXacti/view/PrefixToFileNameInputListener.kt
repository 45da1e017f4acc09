/*
 * Implements the dialog's text-input callback by writing each entered string into a Ref holder
 * that the caller shares and reads later.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import kotlin.jvm.internal.Ref

/* Stores the text entered for the file name prefix. */
class PrefixToFileNameInputListener(private val editTextInput : Ref.ObjectRef<String>)
    : ConfirmDialog.EditTextInputListener{
    override fun onEditTextInput(input: String) {
        editTextInput.element = input
    }
}
