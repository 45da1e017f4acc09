/*
 * Passcode field of the two-factor login dialog. It accepts digits only, up to PASSCODE_LENGTH of
 * them. After every edit it tells the listener onComplete with the passcode once all digits are
 * entered, and onNotComplete while any digit is missing.
 */
package com.dordeza.UVCCameraXacti.ui.login.twoFactorAuth

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class TwoFactorAuthInputView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    interface OnInputCompleteListener {
        fun onComplete(passcode: String)
        fun onNotComplete()
    }

    private var listener: OnInputCompleteListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(PASSCODE_LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                notifyState()
            }
        })
    }

    /**
     * The new listener hears the current state at once, so the submit button starts disabled.
     */
    fun setOnInputCompleteListener(listener: OnInputCompleteListener) {
        this.listener = listener
        notifyState()
    }

    private fun notifyState() {
        val passcode = text?.toString() ?: ""
        if (passcode.length == PASSCODE_LENGTH) {
            listener?.onComplete(passcode)
        } else {
            listener?.onNotComplete()
        }
    }

    companion object {
        const val PASSCODE_LENGTH = 6
    }
}
