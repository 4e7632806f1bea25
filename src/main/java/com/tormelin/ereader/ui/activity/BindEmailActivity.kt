/*
 * Lets the user enter an email address and request a verification code to bind it to their
 * account. doOnCreated wires the views, creates the progress dialog and only then subscribes to
 * the view model, so every observer can dismiss the dialog. A bind-button click runs
 * triggerSubmit, which shows the progress dialog and asks the view model to send the code. The
 * result comes back through sendEmailVerifyCodeObservable, whose handler hides the dialog and then
 * shows a confirmation dialog, shows a toast or closes the screen.
 */
package com.tormelin.ereader.ui.activity

import state.ResourceState
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader.widget.CancelableDialog
import com.tormelin.ereader3.en.R
import kotlinx.android.synthetic.main.activity_bind_email.*

class BindEmailActivity : BaseBusActivity(), View.OnClickListener {
    private val userCenterViewModel: UserCenterViewModel by lazy {
        getViewModel(UserCenterViewModel::class.java)
    }

    // Assigned in doOnCreated before observeViewModel runs; moving observeViewModel earlier would
    // make an observer's dismiss call throw UninitializedPropertyAccessException.
    private lateinit var progressDialog: SimpleProgressDialog

    private fun observeViewModel() {
        userCenterViewModel.apply {
            userObservable.observe(this@BindEmailActivity) { user: User? ->
                if (user != null) {
                    // setText fires the text watcher, which enables the button for non-empty text,
                    // so the isEnabled assignments must come after it to keep a bound email
                    // locked.
                    emailView.setText(user.email)
                    emailView.isEnabled = !user.isEmailBound
                    bindEmailBtn.isEnabled = !user.isEmailBound
                }
            }

            // Every state, Loading included, dismisses the progress dialog; Success opens a dialog
            // whose listener finishes the activity when it is dismissed.
            verifyEmailCodeObservable.observe(this@BindEmailActivity) { resourceState ->
                progressDialog.dismiss()
                when (resourceState) {
                    is ResourceState.Loading -> {
                    }
                    is ResourceState.Success -> {
                        val dialog = CancelableDialog(this@BindEmailActivity)
                        dialog.setDismissListener(BindSuccessListener(dialog, this@BindEmailActivity))
                        dialog.show()
                        dialog.setMessage(R.string.bind_email_sent_hint)
                    }
                    is ResourceState.ErrorState -> {
                        // A null error, null message or whitespace-only message falls back to the
                        // generic bind_failed text, so the non-null assertions in the else branch
                        // never see null.
                        if (resourceState.error?.message.isNullOrBlank()) {
                            ToastUtil.showToast(this@BindEmailActivity, R.string.bind_failed)
                        } else {
                            ToastUtil.showToast(this@BindEmailActivity, resourceState.error!!.message!!)
                        }
                    }
                }
            }

            sendEmailVerifyCodeObservable.observe(this@BindEmailActivity) { resourceState ->
                progressDialog.dismiss()
                when (resourceState) {
                    is ResourceState.Loading -> {
                    }
                    is ResourceState.Success -> {
                        // Null or empty data counts as a plain send success and gets the
                        // confirmation dialog; otherwise the data is cast to String, toasted, and
                        // the screen finishes.
                        if (resourceState.data.isNullOrEmpty()) {
                            val dialog = CancelableDialog(this@BindEmailActivity)
                            dialog.setDismissListener(SendSuccessListener(dialog, this@BindEmailActivity))
                            dialog.show()
                            dialog.setMessage(R.string.bind_email_sent_hint)
                        } else {
                            // A non-empty result is shown as a toast and closes the screen
                            ToastUtil.showToast(this@BindEmailActivity, resourceState.data as String)
                            finish()
                        }
                    }
                    is ResourceState.ErrorState -> {
                        // This branch uses isNullOrEmpty, not isNullOrBlank, so a whitespace-only
                        // message is toasted as it stands.
                        if (resourceState.error?.message.isNullOrEmpty()) {
                            ToastUtil.showToast(this@BindEmailActivity, R.string.bind_failed)
                        } else {
                            ToastUtil.showToast(this@BindEmailActivity, resourceState.error!!.message!!)
                        }
                    }
                }
            }
        }
    }

    private fun triggerSubmit(){
        val email = emailView.text.toString()
        // Input such as "   " returns before the keyboard is hidden, the dialog is shown or a
        // request is sent.
        if (email.isBlank()) {
            return
        }
        CommonUtil.hideInputMethod(emailView)
        progressDialog.show()
        userCenterViewModel.sendEmailVerifyCode(email)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bind_email
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        backBtn.setOnClickListener(this)
        titleView.text = getString(R.string.bind_email)
        emailView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Any non-empty text enables the button, whitespace included; triggerSubmit
                // rejects blank input itself.
                bindEmailBtn.isEnabled = !s.isEmpty()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })
        // Each accepted click first reports a click position to SensorsDataHelper, then submits.
        bindEmailBtn.throttleClick({
            SensorsDataHelper.reportCDClickPosition(40050100L)
            triggerSubmit()
        })
        // Created before observeViewModel so the observers have a dialog to dismiss.
        progressDialog = SimpleProgressDialog(this)
        observeViewModel()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> finish()
            R.id.bindEmailBtn -> triggerSubmit()
            else -> {}
        }
    }

    // Closes the dialog and finishes the activity, so a successful bind leaves the screen.
    private class BindSuccessListener(val dialog: CancelableDialog, val activity: BindEmailActivity) : CancelableDialog.DismissListener {
        override fun onDismiss() {
            dialog.dismiss()
            activity.finish()
        }

    }

    private class SendSuccessListener(val dialog: CancelableDialog, val activity: BindEmailActivity) : CancelableDialog.DismissListener {
        override fun onDismiss() {
            dialog.dismiss()
            activity.finish()
        }

    }

    companion object Launcher {
        /**
         * A null context returns without starting anything; sendId is stored under the "sendId"
         * extra, and a null argument is stored as null.
         */
        fun start(context: Context?, sendId: String? = "") {
            if (context == null) {
                return
            }
            val intent = Intent(context, BindEmailActivity::class.java)
            intent.putExtra("sendId", sendId)
            context.startActivity(intent)
        }
    }
}
