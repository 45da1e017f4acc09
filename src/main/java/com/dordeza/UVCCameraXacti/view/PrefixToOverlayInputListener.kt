/*
 * Hands text typed into a confirm dialog back to its creator by storing it in the shared
 * Ref.ObjectRef it was given.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import kotlin.jvm.internal.Ref

/* Stores the text entered for the overlay prefix. */
class PrefixToOverlayInputListener(private val editTextInput : Ref.ObjectRef<String>)
    : ConfirmDialog.EditTextInputListener{
    override fun onEditTextInput(input: String) {
        editTextInput.element = input
    }
}
