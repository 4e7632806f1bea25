/*
 * Lets a user sign in with an account and password. Two text watchers keep accountValid and
 * passwordValid current, and refreshLoginButton enables the login button only when both are true.
 * A login tap checks the fields and the agreement tick, shows progressDialog and calls
 * UserCenterViewModel.loginWithPassword. The result comes back through the observer set in
 * observeViewModel and goes to onLoginResult, which dismisses the dialog and then opens
 * MainActivity or shows an error toast. Other taps toggle password visibility, switch to phone
 * login or open the policy pages in a web view.
 */
package com.tormelin.ereader.ui.activity

import state.ResourceState
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader.web.CDWebViewActivity

class LoginActivity : BaseBusActivity(), View.OnClickListener {
    //当前是否密码明文
    private var passwordVisible = false

    //账号输入框是否有效
    private var accountValid = false

    //密码输入框是否有效
    private var passwordValid = false

    /**
     * Created near the end of doOnCreated, shown before each login request and dismissed by
     * onLoginResult, so it must exist before any login result is delivered.
     */
    private lateinit var progressDialog: SimpleProgressDialog

    /**
     * Resolved through getViewModel on first access, which happens in observeViewModel during
     * doOnCreated.
     */
    private val viewModel: UserCenterViewModel by lazy { getViewModel(UserCenterViewModel::class.java) }

    override fun getLayoutResId(): Int = com.tormelin.ereader3.en.R.layout.activity_login

    override fun doOnCreated(savedInstanceState: Bundle?) {
        //返回
        findViewById<FrameLayout>(R.id.backBtn).setOnClickListener(this)
        //设置标题
        findViewById<TextView>(R.id.titleView).text = getString(com.tormelin.ereader3.en.R.string.login_with_account_password)
        //监听账号输入框
        findViewById<EditText>(R.id.accountView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                // Text made only of whitespace, such as three spaces, counts as no account.
                accountValid = editable.isNotBlank()
                refreshLoginButton()
            }

        })
        //监听密码输入框
        findViewById<EditText>(R.id.passwordView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                // Only the length is checked: "abc12" (5 chars) keeps the button disabled, while
                // "abc123" (6) enables it if the account is also filled.
                passwordValid = editable.length >= 6
                refreshLoginButton()
            }

        })
        //显示/隐藏密码
        findViewById<ImageView>(R.id.showPasswordView).setOnClickListener(this)
        // Resets the flag to match the hide icon set next, so the first tap on the eye switches to
        // visible.
        passwordVisible = false
        findViewById<ImageView>(R.id.showPasswordView).setImageResource(com.tormelin.ereader3.en.R.drawable.user_login_hide_password)
        //默认禁用登录按钮
        refreshLoginButton()
        //点击登录按钮
        findViewById<TextView>(R.id.loginBtn).setOnClickListener(this)
        //手机号登录
        findViewById<TextView>(R.id.phoneQuickLoginBtn).setOnClickListener(this)

        // The phone quick-login entry is shown only when CDConfigs.isAbroad is false.
        if (CDConfigs.isAbroad) {
            findViewById<TextView>(R.id.phoneQuickLoginBtn).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.phoneQuickLoginBtn).visibility = View.VISIBLE
        }
        //默认不勾选协议
        findViewById<ImageView>(R.id.agreePrivacyBtn).isSelected = false
        // The tick's selected state is the only record of agreement, and it is read back when
        // login is tapped.
        findViewById<ImageView>(R.id.agreePrivacyBtn).setOnClickListener(this)
        //隐私政策与服务条款
        findViewById<TextView>(R.id.privacyPolicyView).setOnClickListener(this)
        findViewById<TextView>(R.id.termsOfServiceView).setOnClickListener(this)

        progressDialog = SimpleProgressDialog(this)
        // Registered after progressDialog is assigned, because onLoginResult dismisses that
        // dialog.
        observeViewModel()
    }

    override fun onClick(view: View) {
        when (view.id) {
            com.tormelin.ereader3.en.R.id.agreePrivacyBtn -> {
                findViewById<ImageView>(R.id.agreePrivacyBtn).isSelected = !findViewById<ImageView>(R.id.agreePrivacyBtn).isSelected
            }

            com.tormelin.ereader3.en.R.id.backBtn -> {
                finish()
            }

            com.tormelin.ereader3.en.R.id.loginBtn -> {
                val account = findViewById<EditText>(R.id.accountView).text.toString()
                val password = findViewById<EditText>(R.id.passwordView).text.toString()
                // The checks run in order (account, password, then agreement), and each shows its
                // own toast and stops. The keyboard is hidden only once both fields are non-blank,
                // even if the agreement check then refuses.
                if (account.isBlank()) {
                    ToastUtil.showToast(this, com.tormelin.ereader3.en.R.string.account_is_empty)
                    return
                }
                if (password.isBlank()) {
                    ToastUtil.showToast(this, com.tormelin.ereader3.en.R.string.password_is_enpty)
                    return
                }
                CommonUtil.hideInputMethod(findViewById<TextView>(R.id.loginBtn))

                if (!findViewById<ImageView>(R.id.agreePrivacyBtn).isSelected) {
                    ToastUtil.showToast(this, com.tormelin.ereader3.en.R.string.agree_privacy_before_login)
                    return
                }

                // The dialog stays up until the observer passes a result to onLoginResult.
                progressDialog.show()
                viewModel.loginWithPassword(account, password)
            }

            com.tormelin.ereader3.en.R.id.phoneQuickLoginBtn -> {
                PhoneLoginActivity.start(this)
                // Finishing after starting phone login keeps this screen off the back stack.
                finish()
            }

            com.tormelin.ereader3.en.R.id.privacyPolicyView -> {
                CDWebViewActivity.start(this, AppBizUtils.getPrivacyPolicyUrl2())
            }

            com.tormelin.ereader3.en.R.id.showPasswordView -> {
                passwordVisible = !passwordVisible
                if (passwordVisible) {
                    findViewById<ImageView>(R.id.showPasswordView).setImageResource(com.tormelin.ereader3.en.R.drawable.user_login_show_password)
                    findViewById<EditText>(R.id.passwordView).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<ImageView>(R.id.showPasswordView).setImageResource(com.tormelin.ereader3.en.R.drawable.user_login_hide_password)
                    findViewById<EditText>(R.id.passwordView).transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Puts the cursor back at the end of the password after the transformation method
                // is swapped, so typing continues at the end.
                findViewById<EditText>(R.id.passwordView).setSelection(findViewById<EditText>(R.id.passwordView).text.length)
            }

            com.tormelin.ereader3.en.R.id.termsOfServiceView -> CDWebViewActivity.start(this, AppBizUtils.getTermsOfServiceUrl2())
        }
    }

    private fun observeViewModel() {
        viewModel.loginResultObservable.observe(this) {
            // Each emitted value is handed, together with this activity, to the companion's
            // onLoginResult.
            onLoginResult(this, it)
        }
    }

    /**
     * Called once during setup and after every edit in either field, so the button follows the two
     * latest flags.
     */
    private fun refreshLoginButton() {
        findViewById<TextView>(R.id.loginBtn).isEnabled =
            accountValid && passwordValid
    }

    companion object Launcher {
        fun onLoginResult(loginActivity: LoginActivity, result: ResourceState<User>?) {
            // The dialog is dismissed for every result, including Loading and null, before the
            // result type is examined.
            loginActivity.progressDialog.dismiss()
            when (result) {
                is ResourceState.Success -> {
                    ToastUtil.showToast(loginActivity, com.tormelin.ereader3.en.R.string.login_success)
                    MainActivity.start(loginActivity)
                }

                is ResourceState.ErrorState -> {
                    val message = result.error?.message
                    // A message carried by the error is preferred, and a null or blank one such as
                    // "  " falls back to the generic login_failed text.
                    if (!message.isNullOrBlank()) {
                        ToastUtil.showToast(loginActivity, message)
                    } else {
                        ToastUtil.showToast(loginActivity, com.tormelin.ereader3.en.R.string.login_failed)
                    }
                }

                is ResourceState.Loading -> {
                }

                else -> {
                }
            }
        }

        fun start(context: Context?) {
            // A null context is ignored, so callers can pass a context that may be absent without
            // checking it first.
            if (context == null) return
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
