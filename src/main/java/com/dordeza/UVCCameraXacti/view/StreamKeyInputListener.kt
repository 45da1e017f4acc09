/*
 * Copies the dialog's entered text into the caller's Ref holder; each call overwrites the previous
 * value, keeping only the last input.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import kotlin.jvm.internal.Ref

class StreamKeyInputListener(private val editTextInput : Ref.ObjectRef<String>)
    :ConfirmDialog.EditTextInputListener{
    override fun onEditTextInput(input: String) {
        editTextInput.element = input
    }
}
