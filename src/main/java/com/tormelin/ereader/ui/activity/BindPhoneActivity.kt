/*
 * Lets the user bind a phone number to their account, or view and replace an already bound one,
 * through a verification-code flow. Text watchers on the phone and code fields set two flags that
 * enable the send-code and confirm buttons. Clicks call UserCenterViewModel, and three LiveData
 * observers carry the results back. User updates decide which layout refreshBindView shows. A
 * successful code request starts a three-minute countdown that hides the send button until it
 * ends, and the confirm click shows a progress dialog that the bind-result observer dismisses.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import state.ResourceState
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.ViewCountdownTimer
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader.widget.CancelableDialog

class BindPhoneActivity : BaseBusActivity(), View.OnClickListener {

    //获取验证码倒计时
    private var countDownTimer: ViewCountdownTimer<TextView>? = null

    /**
     * Set by the code field's watcher when the text has at least 6 characters. Together with
     * phoneValid it gates the confirm button.
     */
    private var codeValid = false //验证码是否正确输入
    private var phoneValid = false //手机号是否正确
    /**
     * Filled from User.phone in onUserChanged. It stays unchanged when the user taps change phone,
     * so only the field is cleared.
     */
    private var boundPhone = ""  //用户已绑定的手机号码
    private var hasBindPhone = false //用户是否绑定手机号码

    private var progressDialog: SimpleProgressDialog? = null

    companion object {

        /**
         * Does nothing for a null context, so callers holding a nullable context need no check of
         * their own.
         */
        fun start(context: Context?) {
            if (context == null) {
                return
            }
            val starter = Intent(context, BindPhoneActivity::class.java)
            context.startActivity(starter)
        }
    }

    override fun getLayoutResId() = R.layout.activity_bind_phone

    private val viewModel by lazy { getViewModel(UserCenterViewModel::class.java) }

    /**
     * Runs for 180000 ms in 1000 ms ticks and swaps its label with the send button at each end of
     * the wait.
     */
    inner class VerificationCountdownTimer(view: TextView) :
        ViewCountdownTimer<TextView>(view, 180000, 1000) {   //3分钟之后才能重发

        //在倒计时的过程会一直调用
        override fun onTick(target: TextView, millisUntilFinished: Long) {
            // Whole seconds are shown, rounded down. For example, 179400 ms left becomes 179.
            target.text = AppBizUtils.getFormattedString(
                this@BindPhoneActivity, R.string.get_verification_code_countdown_placeholder,
                (millisUntilFinished / 1000).toString()
            )
        }

        //倒计时结束后调用
        override fun onFinish(target: TextView) {
            target.visibility = View.GONE
            findViewById<TextView>(R.id.getVerificationCodeBtn)?.visibility = View.VISIBLE
        }
    }

    /**
     * refreshBindView runs before the watchers are attached, so its first setText calls do not
     * touch the validity flags. Later refreshes fire the watchers, which recompute phoneValid and
     * the button states from the new text.
     */
    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.backBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.titleView).text = this.getString(R.string.bind_phone)

        //根据是否绑定手机号刷新界面
        refreshBindView()

        findViewById<EditText>(R.id.phoneView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Only the length is checked: any text of 11 or more characters counts as valid.
                // Clearing the field therefore disables both buttons.
                phoneValid = s.length >= 11
                findViewById<TextView>(R.id.confirmBindBtn).isEnabled = phoneValid && codeValid
                findViewById<TextView>(R.id.getVerificationCodeBtn).isEnabled =
                    phoneValid
            }
        })
        findViewById<EditText>(R.id.verificationCodeView).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                codeValid = s.length >= 6
                findViewById<TextView>(R.id.confirmBindBtn).isEnabled = phoneValid && codeValid
            }
        })
        findViewById<View>(R.id.getVerificationCodeBtn).setOnClickListener(this)
        findViewById<View>(R.id.notReceiveVerificationCodeBtn).setOnClickListener(this)
        findViewById<View>(R.id.confirmBindBtn).setOnClickListener(this)
        findViewById<View>(R.id.changePhoneBtn).setOnClickListener(this)

        findViewById<TextView>(R.id.realNameTipView).text =
            Html.fromHtml(getString(R.string.real_name_registration_tip))


        val countdownView: View = findViewById(R.id.countdownView)
        // The layout's countdownView must be a TextView, or this cast throws.
        countDownTimer = VerificationCountdownTimer(countdownView as TextView)
        progressDialog = SimpleProgressDialog(this)

        observeViewModel()
    }

    private fun observeViewModel() {
        //当用户信息变更时（绑定手机号码后）更新界面的刷新界面相关代码
        viewModel.userObservable.observe(this) { user: User? ->
            onUserChanged(this, user)
        }
        viewModel.getPhoneVerificationCodeObservable.observe(this) { state: ResourceState<String> ->
            onVerificationCodeResult(this, state)
        }
        viewModel.bindPhoneResultObservable.observe(this) { state: ResourceState<String> ->
            onBindResult(this, state)
        }
    }

    /**
     * 当用户信息变更时（绑定手机号码后）更新界面的刷新界面相关代码
     */
    private fun onUserChanged(activity: BindPhoneActivity, user: User?) {
        // A null user is ignored, and the screen keeps its current state.
        if (user != null) {
            val phoneNumber = user.phone
            if (phoneNumber.isNullOrEmpty()) {
                hasBindPhone = false
                boundPhone = ""
            } else {
                hasBindPhone = true
                boundPhone = phoneNumber
            }

            refreshBindView()
        }
    }

    /**
     * The observer passes the activity both as the receiver and as the argument, so the view
     * lookups and toasts all target this screen.
     */
    private fun BindPhoneActivity.onVerificationCodeResult(activity: BindPhoneActivity, state: ResourceState<*>) {
        when (state) {
            is ResourceState.Loading -> {
            }

            is ResourceState.Success<*> -> {
                ToastUtil.showToast(activity, R.string.verification_code_sent)
                findViewById<TextView>(R.id.countdownView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.getVerificationCodeBtn).visibility = View.GONE
                // Cancelling first means a second successful request restarts the full three
                // minutes instead of running two timers.
                countDownTimer?.cancel()
                countDownTimer?.start()
            }

            is ResourceState.ErrorState -> {
                // Errors with a null or empty message are dropped without any toast.
                state.error?.message?.let {
                    if (it.isNotEmpty())
                        ToastUtil.showToast(this, state.error?.message!!)
                }
            }
        }
    }

    private fun onBindResult(activity: BindPhoneActivity, state: ResourceState<*>) {
        // Runs for every state this observer receives. The dialog is shown by the confirm click
        // just before bindPhone is called.
        progressDialog!!.dismiss()
        when (state) {
            is ResourceState.Loading -> {
            }

            is ResourceState.Success<*> -> {
                // A non-empty success payload is shown as the toast text. Otherwise the generic
                // bind_success string is used.
                if (!(state.data as CharSequence?).isNullOrEmpty())
                    ToastUtil.showToast(activity, state.data as String)
                else
                    ToastUtil.showToast(activity, R.string.bind_success)
            }

            is ResourceState.ErrorState -> {
                // Same fallback rule as success: the server message if present, else bind_failed.
                if (state.error != null && !state.error?.message.isNullOrEmpty()) {
                    ToastUtil.showToast(activity, state.error?.message!!)
                } else {
                    ToastUtil.showToast(activity, R.string.bind_failed)
                }
            }
        }
    }

    /**
     * Both branches clear the code field. The bound branch locks the phone field to boundPhone and
     * hides the bind form. The unbound branch empties and unlocks it and shows the form again.
     */
    private fun refreshBindView() {
        if (hasBindPhone) {
            findViewById<EditText>(R.id.phoneView).setText(boundPhone)
            findViewById<EditText>(R.id.phoneView).isEnabled = false
            findViewById<TextView>(R.id.hasBindView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bindContainer).visibility = View.GONE
            findViewById<EditText>(R.id.verificationCodeView).setText("")
            findViewById<TextView>(R.id.changePhoneBtn).visibility = View.VISIBLE
        } else {
            findViewById<EditText>(R.id.phoneView).setText("")
            findViewById<EditText>(R.id.phoneView).isEnabled = true
            findViewById<TextView>(R.id.hasBindView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bindContainer).visibility = View.VISIBLE
            findViewById<EditText>(R.id.verificationCodeView).setText("")
            findViewById<TextView>(R.id.changePhoneBtn).visibility = View.GONE
        }
    }

    /**
     * Handles every listener registered in doOnCreated. Any other id falls through and does
     * nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> finish()

            R.id.getVerificationCodeBtn -> {
                findViewById<EditText>(R.id.phoneView).text.toString().run {
                    // Uses the same 11-character length rule as the phone watcher, and shows
                    // phone_error_tip when the text is shorter.
                    if (isNotEmpty() && length >= 11) {
                        viewModel.getBindPhoneVerificationCode(this)
                    } else {
                        ToastUtil.showToast(this@BindPhoneActivity, R.string.phone_error_tip)
                    }
                }
            }

            R.id.notReceiveVerificationCodeBtn -> {
                // The message is set after show(), once the dialog's views exist.
                val dialog = CancelableDialog(this)
                val dismissListener = DismissCallback(dialog)
                dialog.setDismissListener(dismissListener)
                dialog.show()
                dialog.setMessage(R.string.not_receive_verification_code_help_hint)
            }

            R.id.confirmBindBtn -> {
                // Repeats the watcher checks, so a click that lands while the button is still
                // enabled cannot submit short input.
                if (!phoneValid || !codeValid) {
                    return
                }
                CommonUtil.hideInputMethod(v)
                progressDialog!!.show()
                // Only the code text is passed. The progress dialog shown just above stays up
                // until onBindResult receives a state.
                viewModel.bindPhone(findViewById<EditText>(R.id.verificationCodeView).text.toString())
            }

            R.id.changePhoneBtn -> {
                //清空或显示更改手机号码界面
                hasBindPhone = false
                refreshBindView()
            }

            else -> {}
        }

    }

    override fun onDestroy() {
        // Stops pending ticks before teardown, so the timer does not keep updating the views of a
        // destroyed activity.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * A static nested class that holds only the dialog and closes it when its listener fires.
     */
    class DismissCallback(private val dialog: CancelableDialog) :
        CancelableDialog.DismissListener {
        override fun onDismiss() {
            dialog.dismiss()
        }
    }
}
