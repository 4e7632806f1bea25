/*
 * Runs phone-number sign-in with an SMS verification code. Two text watchers keep phoneValid and
 * codeValid in step with the inputs and enable the buttons to match. Clicks ask
 * UserCenterViewModel to send a code or to log in, and its two observables pass the results back
 * to the companion handlers. A successful code request swaps the request button for a countdown
 * view that VerificationCountDownTimer drives, and the button comes back when the countdown ends.
 * doOnCreated creates the timer and the progress dialog before observeViewModel runs, because the
 * handlers use both.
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
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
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

class PhoneLoginActivity : BaseBusActivity(), View.OnClickListener {
    private var countdownTimer: ViewCountdownTimer<TextView>? = null

    /**
     * 手机号是否校验通过
     */
    private var phoneValid = false

    /**
     * 验证码是否校验通过
     */
    private var codeValid = false

    /**
     * 进度 dialog
     */
    private lateinit var progressDialog: SimpleProgressDialog

    /**
     * Resolved on first access, which happens in observeViewModel at the end of doOnCreated.
     */
    private val viewModel: UserCenterViewModel by lazy {
        getViewModel(UserCenterViewModel::class.java) as UserCenterViewModel
    }

    companion object {
        /**
         * A null context returns without doing anything, so callers may pass a nullable context.
         */
        fun start(context: Context?) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, PhoneLoginActivity::class.java))
        }
        /**
         * The dialog is dismissed for every state, Loading included, so a Loading emission also
         * hides the spinner that onClick shows. On success this activity opens MainActivity but
         * does not finish itself. On error the result's message is used when it is non-blank;
         * otherwise a generic failure toast appears.
         */
        private fun onLoginResult(activity: PhoneLoginActivity, result: ResourceState<User>) {
            activity.progressDialog.dismiss()
            when (result) {
                is ResourceState.Loading -> {

                }

                is ResourceState.Success -> {
                    ToastUtil.showToast(activity, R.string.login_success)
                    // The activity stays on the back stack after MainActivity opens, because
                    // finish is not called here.
                    MainActivity.startWithNdAction(activity)
                }

                is ResourceState.ErrorState -> {
                    val error = result.error
                    if (error?.message?.isNotBlank() == true) {
                        ToastUtil.showToast(activity, error.message!!)
                    } else {
                        ToastUtil.showToast(activity, R.string.login_failed)
                    }
                }
            }
        }

        /**
         * Success hides the request button, shows the countdown view and restarts the timer.
         * Cancelling before starting means repeated successes do not stack countdowns. An error
         * with a null or empty message shows no toast at all, unlike onLoginResult, which falls
         * back to a generic message.
         */
        private fun onSendCodeResult(activity: PhoneLoginActivity, result: ResourceState<String?>) {
            when (result) {
                is ResourceState.Loading -> {

                }

                is ResourceState.Success -> {
                    ToastUtil.showToast(activity, R.string.verification_code_sent)
                    activity.findViewById<TextView>(R.id.countdownView).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.getVerificationCodeBtn).visibility =
                        View.GONE
                    activity.countdownTimer?.cancel()
                    activity.countdownTimer?.start()
                }

                is ResourceState.ErrorState -> {
                    val error = result.error
                    if (error?.message?.isNotEmpty() == true) {
                        ToastUtil.showToast(activity, error.message!!)
                    }
                }
            }
        }
    }

    /**
     * Both observers use this activity as the lifecycle owner, so results are delivered only while
     * it is active.
     */
    private fun observeViewModel() {
        // Login results from phoneLogin are delivered through this observable.
        viewModel.loginResultObservable.observe(this) {
            onLoginResult(this, it)
        }

        viewModel.getPhoneVerificationCodeObservable.observe(this) {
            onSendCodeResult(this, it)
        }
    }

    /**
     * The bind-phone layout is reused. doOnCreated hides the binding-only views and sets the title
     * to the login string.
     */
    override fun getLayoutResId() = R.layout.activity_bind_phone

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<FrameLayout>(R.id.backBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.titleView).text = getString(R.string.login)

        findViewById<TextView>(R.id.hasBindView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.bindContainer).visibility = View.VISIBLE
        // The confirm button stays disabled until both watchers report valid input.
        findViewById<TextView>(R.id.confirmBindBtn).isEnabled = false
        findViewById<TextView>(R.id.changePhoneBtn).visibility = View.GONE

        //输入框验证
        findViewById<EditText>(R.id.phoneView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Only the length is checked. For example, 10 characters keeps both buttons
                // disabled, and 11 or more enables the code button.
                phoneValid = s.length >= 11
                findViewById<TextView>(R.id.confirmBindBtn).isEnabled = phoneValid && codeValid
                findViewById<TextView>(R.id.getVerificationCodeBtn).isEnabled = phoneValid
            }
        })

        findViewById<EditText>(R.id.verificationCodeView).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // A code needs at least 6 characters. This watcher never changes the code-request
                // button.
                codeValid = s.length >= 6
                findViewById<TextView>(R.id.confirmBindBtn).isEnabled = phoneValid && codeValid
            }
        })


        findViewById<TextView>(R.id.getVerificationCodeBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.notReceiveVerificationCodeBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.confirmBindBtn).setOnClickListener(this)

        findViewById<TextView>(R.id.realNameTipView).visibility = View.GONE

        val countDownView = findViewById<TextView>( R.id.countdownView)
        // The timer writes into countdownView. That view is hidden in onFinish and shown again in
        // onSendCodeResult.
        countdownTimer = VerificationCountDownTimer(this, countDownView)

        progressDialog = SimpleProgressDialog(this)
        observeViewModel()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                finish()
            }

            R.id.confirmBindBtn -> {
                // hide keyboard
                if (phoneValid && codeValid) {
                    CommonUtil.hideInputMethod(findViewById<TextView>(R.id.confirmBindBtn))
                    progressDialog.show()

                    viewModel.phoneLogin(
                        findViewById<EditText>(R.id.phoneView).text.toString(),
                        findViewById<EditText>(R.id.verificationCodeView).text.toString()
                    )
                }
            }

            R.id.getVerificationCodeBtn -> {
                val phoneStr = findViewById<EditText>(R.id.phoneView).text.toString()
                // This repeats the watcher's length rule, and it shows a toast instead of sending
                // a request for short input.
                if (phoneStr.length >= 11) {
                    viewModel.getPhoneLoginVerificationCode(phoneStr)
                } else {
                    ToastUtil.showToast(this, R.string.phone_error_tip)
                }
            }

            R.id.notReceiveVerificationCodeBtn -> {
                // The listener only dismisses this same dialog. The message is set after show is
                // called.
                val dialog = CancelableDialog(this)
                dialog.setDismissListener(DismissListener(dialog))
                dialog.show()
                dialog.setMessage(R.string.not_receive_verification_code_help_hint)
            }
        }
    }

    override fun onDestroy() {
        // Cancelling stops any further onTick or onFinish calls from touching this activity's
        // views after it is destroyed.
        countdownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Holds the dialog it belongs to and closes it when CancelableDialog reports a dismissal.
     */
    class DismissListener(private val dialog: CancelableDialog) :
        CancelableDialog.DismissListener {
        override fun onDismiss() {
            dialog.dismiss()
        }
    }


    /**
     * 倒计时
     */
    class VerificationCountDownTimer(
        private val activity: PhoneLoginActivity,
        view: View
    ) :
        ViewCountdownTimer<TextView>((view as TextView?)!!, 180000, 1000) {
        /**
         * The total is 180000 ms with 1000 ms ticks. The remaining time is shown in whole seconds
         * by integer division; for example, 125400 ms left shows 125.
         */
        override fun onTick(view: TextView, millisUntilFinished: Long) {
            view.text = AppBizUtils.getFormattedString(
                activity,
                R.string.get_verification_code_countdown_placeholder,
                (millisUntilFinished / 1000).toString()
            )
        }

        /**
         * Hides the countdown and shows the request button again, so a new code can be requested.
         */
        override fun onFinish(view: TextView) {
            view.visibility = View.GONE
            activity.findViewById<TextView>(R.id.getVerificationCodeBtn)?.visibility = View.VISIBLE
        }
    }
}
