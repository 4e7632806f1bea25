/*
 * Lets the user set a new password, and asks for the old one only when the account's isAutoAccount
 * flag is false. doOnCreated wires the views and assumes an auto account until the view model's
 * user observable reports the real flag and account name. Each keystroke in the three password
 * fields re-evaluates whether the confirm button is enabled. Tapping confirm validates the input,
 * shows a progress dialog and calls resetPassword; the result observer then dismisses the dialog
 * and either finishes the screen or shows an error toast.
 */
package com.tormelin.ereader.ui.activity

import state.ResourceState
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tormelin.ereader3.en.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.viewmodel.UserCenterViewModel

class ResetPasswordActivity : BaseBusActivity(), View.OnClickListener {

    /**
     * Lazy, so the view model is first fetched when observeViewModel runs at the end of
     * doOnCreated.
     */
    private val viewModel by lazy {
        getViewModel(UserCenterViewModel::class.java)
    }

    /**
     * Must be assigned before observeViewModel is called, because the result observer dismisses
     * it.
     */
    private lateinit var progressDialog: SimpleProgressDialog
    /**
     * Starts true until a user arrives; while true, the old-password field is hidden and onClick
     * does not require it.
     */
    private var autoAccount = true

    override fun getLayoutResId() = R.layout.activity_reset_password

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.backBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.titleView).text = getString(R.string.reset_password)

        // Shows the prefix with an empty account until the user observer fills in the real
        // account.
        findViewById<TextView>(R.id.currentAccountView).text =
            AppBizUtils.getFormattedString(this, R.string.current_account_prefix, "")
        updateOldPasswordVisibility()

        // Runs before the watchers are attached, so the button starts disabled while the fields
        // are empty.
        updateConfirmButton()

        // All three watchers do the same thing: they funnel into onPasswordTextChanged, so every
        // field edit re-checks the button.
        findViewById<EditText>(R.id.oldPasswordView).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onPasswordTextChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.newPasswordView).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onPasswordTextChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.newPasswordAgainView).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onPasswordTextChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<TextView>(R.id.confirmBtn).setOnClickListener(this)

        progressDialog = SimpleProgressDialog(this)

        observeViewModel()
    }

    private fun updateOldPasswordVisibility() {
        if (autoAccount) {
            findViewById<View>(R.id.oldPasswordContainer).visibility = View.GONE
            findViewById<View>(R.id.warningHintView).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.oldPasswordContainer).visibility = View.VISIBLE
            findViewById<View>(R.id.warningHintView).visibility = View.GONE
        }
    }

    /**
     * Enables the button only when every required field has at least 6 characters, so the
     * isNotEmpty checks add nothing beyond the length checks. Example: for an auto account with
     * new "abcdef" and repeat "abc", the button stays disabled. Whether the two new passwords
     * match is checked only in onClick.
     */
    private fun updateConfirmButton() {
        val confirmBtn = findViewById<TextView>(R.id.confirmBtn)
        var enable = false
        if (autoAccount) {
            val newPwd = findViewById<EditText>(R.id.newPasswordView).text
            val newPwdAgain = findViewById<EditText>(R.id.newPasswordAgainView).text
            if (newPwd.isNotEmpty() && newPwdAgain.isNotEmpty()) {
                if (newPwd.length >= 6 && newPwdAgain.length >= 6) {
                    enable = true
                }
            }
        } else {
            val oldPwd = findViewById<EditText>(R.id.oldPasswordView).text
            val newPwd = findViewById<EditText>(R.id.newPasswordView).text
            val newPwdAgain = findViewById<EditText>(R.id.newPasswordAgainView).text
            if (oldPwd.isNotEmpty() && newPwd.isNotEmpty() && newPwdAgain.isNotEmpty()) {
                if (oldPwd.length >= 6 && newPwd.length >= 6 && newPwdAgain.length >= 6) {
                    enable = true
                }
            }
        }
        confirmBtn.isEnabled = enable
    }

    private fun onPasswordTextChanged() {
        updateConfirmButton()
    }

    private fun observeViewModel() {
        // Null users are ignored, so the previous label and flag stay in place.
        viewModel.userObservable.observe(this) { user: User? ->
            if (user != null) {
                findViewById<TextView>(R.id.currentAccountView).text =
                    AppBizUtils.getFormattedString(
                        this,
                        R.string.current_account_prefix,
                        user.account
                    )
                autoAccount = user.isAutoAccount
                updateOldPasswordVisibility()
            }
        }
        // Dismisses the dialog on every emission; states other than Success and ErrorState do
        // nothing else.
        viewModel.resetPasswordResultObservable.observe(this) { result ->
            progressDialog.dismiss()
            when (result) {
                is ResourceState.Success -> {
                    ToastUtil.showToast(this, R.string.reset_password_success)
                    finish()
                }

                is ResourceState.ErrorState -> {
                    // Prefers the error's own message; a null or blank message falls back to the
                    // generic failure string.
                    val error = result.error?.message
                    if (!error.isNullOrBlank()) {
                        ToastUtil.showToast(this, error)
                    } else {
                        ToastUtil.showToast(this, R.string.reset_password_failed)
                    }
                }

                else -> {}
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.backBtn -> {
                finish()
            }

            R.id.confirmBtn -> {
                // Reported before validation, so taps later rejected by the checks below are still
                // counted.
                SensorsDataHelper.reportCDClickPosition(40060100L)
                // Read even for auto accounts, where the field is hidden, and passed to
                // resetPassword as is, possibly empty.
                val oldPassword = findViewById<EditText>(R.id.oldPasswordView).text.toString()
                if (autoAccount.not() && oldPassword.isEmpty()) {
                    ToastUtil.showToast(this, R.string.old_password_empty)
                    return
                }
                val newPassword = findViewById<EditText>(R.id.newPasswordView).text.toString()
                val newPasswordAgain =
                    findViewById<EditText>(R.id.newPasswordAgainView).text.toString()
                if (newPassword.isEmpty() || newPasswordAgain.isEmpty()) {
                    ToastUtil.showToast(this, R.string.input_right_password_tip)
                    return
                }
                // Exact, case-sensitive string comparison. It runs only after both new fields are
                // known to be non-empty.
                if (newPassword != newPasswordAgain) {
                    ToastUtil.showToast(this, R.string.password_no_same)
                    return
                }
                // Only the first field needs the length check, because both are equal by this
                // point; e.g. "abc12" gives the too-short toast.
                if (newPassword.length < 6) {
                    ToastUtil.showToast(this, R.string.password_length_less)
                    return
                }
                // Hides the keyboard before the progress dialog covers the screen.
                CommonUtil.hideInputMethod(findViewById(R.id.confirmBtn))
                progressDialog.show()
                // The outcome comes back asynchronously through resetPasswordResultObservable, not
                // as a return value.
                viewModel.resetPassword(oldPassword, newPassword)
            }

            else -> {}
        }
    }

    companion object {
        /**
         * A null context is silently ignored and no activity is started.
         */
        fun start(context: Context?) {
            if (context == null) return
            context.startActivity(Intent(context, ResetPasswordActivity::class.java))
        }
    }
}
