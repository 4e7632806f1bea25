/*
 * Asks for consent and reports the answer to a listener. Agreeing saves the consent in the
 * settings before closing and calling onAgree; declining only closes and calls onDisagree, saving
 * nothing. The listener is set from outside and is not kept in the arguments. A dialog recreated
 * by the system therefore has none, and its buttons only close it.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader3.en.R

/**
 * Asks the user to agree to the terms and privacy policy; the consent is kept in the settings.
 */
class PrivacyDialogFragment : BaseNoTitleDialogFragment() {

    interface PrivacyListener {
        fun onAgree()

        fun onDisagree()
    }

    companion object {
        fun newInstance(): PrivacyDialogFragment = PrivacyDialogFragment()
    }

    private var privacyListener: PrivacyListener? = null

    fun setPrivacyListener(listener: PrivacyListener?) {
        privacyListener = listener
    }

    override fun getLayoutResId(): Int = R.layout.fragment_privacy_dialog

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.positiveBtn).setOnClickListener {
            SettingsPreferencesHelper.setAgreedPrivacy(true)
            // dismissAllowingStateLoss lets the tap close the dialog even after the host's state
            // was saved.
            dismissAllowingStateLoss()
            privacyListener?.onAgree()
        }
        view.findViewById<TextView>(R.id.negativeBtn).setOnClickListener {
            dismissAllowingStateLoss()
            privacyListener?.onDisagree()
        }
    }
}
