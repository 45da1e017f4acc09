/*
 * Passes text entered in a confirm dialog back through a shared Ref holder, which keeps only the
 * latest string received.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import kotlin.jvm.internal.Ref

class StreamUrlInputListener(private val editTextInput : Ref.ObjectRef<String>) :
    ConfirmDialog.EditTextInputListener{
    override fun onEditTextInput(input: String) {
        editTextInput.element = input
    }
}
