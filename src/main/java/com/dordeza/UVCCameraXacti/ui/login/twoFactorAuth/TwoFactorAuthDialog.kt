/*
 * Shows the passcode entry dialog for two-factor login and passes the user's actions to the
 * hosting activity. Arguments read in onCreateView pick the subtitle and the submit label, and
 * onViewCreated then wires up the resend link, the cancel button and the input view. The input
 * view drives the submit button through onComplete and onNotComplete. Each callback reaches the
 * activity only if it implements TwoFADialogResultListener; otherwise the action is ignored.
 */
package com.dordeza.UVCCameraXacti.ui.login.twoFactorAuth

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dordeza.UVCCameraXacti.R

class TwoFactorAuthDialog : DialogFragment(),
    TwoFactorAuthInputView.OnInputCompleteListener {
    private lateinit var type: String
    private lateinit var buttonText: String
    private lateinit var authButton: Button
    private lateinit var cancelButton: Button
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        type = (arguments?.getString("type").toString())
        buttonText = arguments?.getString("buttonText") ?: getString(R.string.settings_login_submit)
        return inflater.inflate(R.layout.layout_2fa_ui, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val span: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(textPaint: TextPaint) {
                textPaint.color = Color.parseColor("#0099FF")
                textPaint.isUnderlineText = true
            }

            override fun onClick(widget: View) {
                when (activity){
                    is TwoFADialogResultListener -> {
                        (activity as TwoFADialogResultListener).onTwoFAResendLinkClicked()
                    }
                }
            }
        }

        val resendTextView = view.findViewById<TextView>(R.id.resendTextview)
        val twoFactorAuthInputView = view.findViewById<TwoFactorAuthInputView>(R.id.passcodeView)
        val sub_title_2 = view.findViewById<TextView>(R.id.contextTextView)
        // Only the email and SMS types set a subtitle, so inherit, none or a missing type keep the
        // layout's text.
        when(type){
            LoginOptionType.codeEmail.type -> sub_title_2.text = getString(R.string.settings_login_phase2_input_email)
            LoginOptionType.codeSms.type -> sub_title_2.text = getString(R.string.settings_login_phase2_input_sms)
        }
        val text = getString(R.string.settings_login_sms_resend)
        val ss = SpannableString(text)
        // The span covers the whole resend text, so a tap anywhere on it triggers onClick.
        ss.setSpan(span, 0, ss.length, 0)
        authButton = view.findViewById<Button>(R.id.authButton)
        authButton.text = buttonText
        cancelButton = view.findViewById<Button>(R.id.titleCancel)
        cancelButton.setOnClickListener {
            when (activity) {
                is TwoFADialogResultListener -> {
                    (activity as TwoFADialogResultListener).onTwoFACancelButtonClicked()
                }
            }
        }
        resendTextView.text = ss
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the text
        // would not respond.
        resendTextView.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight hides the colour that would otherwise show while the link is
        // pressed.
        resendTextView.highlightColor = Color.TRANSPARENT
        // From here on, the input view calls onComplete or onNotComplete as the passcode becomes
        // complete or not.
        twoFactorAuthInputView.setOnInputCompleteListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Each call replaces the click listener, so submit sends the passcode from the latest
     * completion.
     */
    override fun onComplete(passcode: String) {
        authButton.isClickable = true
        authButton.setTextColor(Color.BLACK)
        authButton.setOnClickListener {
            when (activity) {
                is TwoFADialogResultListener -> {
                    (activity as TwoFADialogResultListener).onTwoFAButtonClicked(passcode)
                }
            }
        }
    }

    /**
     * Only clickability and colour change here; the listener set by an earlier onComplete stays
     * attached.
     */
    override fun onNotComplete() {
        authButton.isClickable = false;
        authButton.setTextColor(Color.GRAY)
    }
}
