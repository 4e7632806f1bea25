/*
 * Runs a non-cancelable dialog that binds an email address in three steps: enter the address and
 * accept the privacy terms, enter the code sent to it, then claim a reward. The current step is
 * kept only in view visibility, and onConfirmClick reads inputEmailGroupView's visibility to
 * decide whether it sends a code or verifies one. Clicks call UserCenterViewModel, whose three
 * observables feed the top-level handler functions; those reset the confirm button, show toasts,
 * and switch step or dismiss. Each step shown and most clicks are reported to SensorsDataHelper
 * under position 60030200, with a serial per step or action.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import state.ResourceState
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader.widget.EmailAutoCompleteTextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * The fragment is its own View.OnClickListener, so one onClick dispatches every listener set in
 * doOnViewCreated by view id. The lateinit views can only be read after doOnViewCreated has
 * assigned them, and onStart and the handlers rely on that.
 */
class BindEmailDialogFragment : BaseNoTitleDialogFragment(), View.OnClickListener {

    //邮箱输入视图
    lateinit var inputEmailGroupView: View
    lateinit var inputEmailView: EmailAutoCompleteTextView

    lateinit var agreePrivacyBtn: ImageView

    //验证码输入视图
    lateinit var verifyGroupView: View
    lateinit var selectedEmailView: TextView
    lateinit var inputVerifyCodeView: EditText
    lateinit var confirmBtnProgressView: ProgressBar
    lateinit var confirmBtnTextView: TextView
    lateinit var confirmBtn: View

    //领取奖励视图
    lateinit var receiveRewardGroupView: View
    lateinit var receiveRewardBtn: TextView

    lateinit var bindGroupView: View

    /**
     * Created on first access, which is observeViewModel during view setup.
     */
    val viewModel: UserCenterViewModel by lazy { getViewModel(UserCenterViewModel::class.java) }

    companion object {

        fun newInstance(): BindEmailDialogFragment {
            val fragment = BindEmailDialogFragment()
            // This blocks back-press dismissal from the start, and doOnViewCreated repeats the
            // setting on the dialog and also ignores outside touches, so only closeBtn or a
            // handler can close it.
            fragment.isCancelable = false
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_bind_email
    }

    /**
     * Views are found before observeViewModel because the handlers touch them. showInputEmailStep
     * runs last, so the dialog opens on step one and reports exposure serial 1.
     */
    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

        view.findViewById<ImageView>(R.id.closeBtn).setOnClickListener(this)

        bindGroupView = view.findViewById(R.id.bindGroupView)
        //绑定邮箱视图
        inputEmailGroupView = view.findViewById(R.id.inputEmailGroupView)
        inputEmailGroupView.visibility = View.VISIBLE
        inputEmailView = view.findViewById(R.id.inputEmailView)
        // When a suggestion is picked from the auto-complete list, the keyboard is hidden and the
        // list click is passed on to analytics.
        inputEmailView.setOnItemClickListener { parent, view, position, id ->
            //点击后自动关闭键盘
            CommonUtil.hideInputMethod(inputEmailView)
            SensorsDataAutoTrackHelper.trackListView(parent, view, position)
        }
        agreePrivacyBtn = view.findViewById(R.id.agreePrivacyBtn)
        // This starts unselected, so step one refuses to send a code until the user toggles it in
        // onClick.
        agreePrivacyBtn.isSelected = false
        agreePrivacyBtn.setOnClickListener(this)
        view.findViewById<TextView>(R.id.privacyPolicyView).setOnClickListener(this)
        view.findViewById<TextView>(R.id.termsOfServiceView).setOnClickListener(this)
        //输入验证码视图
        verifyGroupView = view.findViewById(R.id.verifyGroupView)
        // INVISIBLE, unlike GONE, keeps the group's space in the layout.
        verifyGroupView.visibility = View.INVISIBLE
        selectedEmailView = view.findViewById(R.id.selectedEmailView)
        selectedEmailView.setOnClickListener(this)
        inputVerifyCodeView = view.findViewById(R.id.inputVerifyCodeView)
        confirmBtn = view.findViewById(R.id.confirmBtn)
        confirmBtn.setOnClickListener(this)
        confirmBtnTextView = view.findViewById(R.id.confirmBtnTextView)
        confirmBtnProgressView = view.findViewById(R.id.confirmBtnProgressView)
        // The label shows and the spinner hides. onConfirmClick swaps them while a request runs,
        // and the result handlers swap them back.
        confirmBtnTextView.visibility = View.VISIBLE
        confirmBtnProgressView.visibility = View.INVISIBLE
        //领取奖励视图
        receiveRewardGroupView = view.findViewById(R.id.receiveRewardGroupView)
        // This starts GONE. onStart reads this visibility to pick the window height.
        receiveRewardGroupView.visibility = View.GONE
        receiveRewardBtn = view.findViewById(R.id.receiveRewardBtn)
        receiveRewardBtn.setOnClickListener(this)

        observeViewModel()

        showInputEmailStep()
    }

    /**
     * sendEmailVerifyCode results go to handleVerifyCodeResult, verifyEmailCode results go to
     * handleSendCodeResult, and reward results go to handleBindEmailResult, with the fragment as
     * lifecycle owner.
     */
    fun observeViewModel() {
        viewModel.sendEmailVerifyCodeObservable.observe(this) {
            handleVerifyCodeResult(this, it)
        }
        viewModel.verifyEmailCodeObservable.observe(this) {
            handleSendCodeResult(this, it)
        }
        viewModel.receiveBindEmailRewardObservable.observe(this) {
            handleBindEmailResult(this, it)
        }
    }

    /**
     * Copies the typed address into selectedEmailView. Clicking it returns to step one with the
     * typed text still in inputEmailView.
     */
    fun showSelectedEmailStep() {
        receiveRewardGroupView.visibility = View.INVISIBLE
        bindGroupView.visibility = View.VISIBLE
        inputEmailGroupView.visibility = View.INVISIBLE
        verifyGroupView.visibility = View.VISIBLE
        selectedEmailView.text = inputEmailView.text

        SensorsDataHelper.reportCDExposure(
            hashMapOf<String, Any>("serial" to 2, "position" to 60030200L)
        )
    }

    /**
     * Switches the window to wrap content, because onStart set a fixed height while the bind steps
     * were showing. The bind group becomes GONE so it no longer takes space.
     */
    fun showRewardStep() {
        dialog?.window?.let {
            val params = it.attributes
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = params
        }

        bindGroupView.visibility = View.GONE
        receiveRewardGroupView.visibility = View.VISIBLE

        SensorsDataHelper.reportCDExposure(
            hashMapOf<String, Any>("serial" to 3, "position" to 60030200L)
        )
    }

    /**
     * Used both on first display and when the user taps selectedEmailView to change the address.
     */
    fun showInputEmailStep() {
        receiveRewardGroupView.visibility = View.INVISIBLE
        bindGroupView.visibility = View.VISIBLE
        verifyGroupView.visibility = View.INVISIBLE
        inputEmailGroupView.visibility = View.VISIBLE

        SensorsDataHelper.reportCDExposure(
            hashMapOf<String, Any>("serial" to 1, "position" to 60030200L)
        )
    }

    /**
     * The same button serves both steps. After showSelectedEmailStep hides inputEmailGroupView, a
     * second click takes the else branch and verifies the code.
     */
    fun onConfirmClick() {
        if (inputEmailGroupView.visibility == View.VISIBLE) {
            //第一步输入邮箱
            val emailText = inputEmailView.text
            // Only empty text is rejected here. An address of spaces goes on to the privacy check.
            if (emailText.isNullOrEmpty()) {
                ToastUtil.showToast(context, R.string.email_cannot_empty)
                return
            }
            // The keyboard is hidden even when the privacy toast below stops the request.
            CommonUtil.hideInputMethod(confirmBtn)
            if (agreePrivacyBtn.isSelected) {
                viewModel.sendEmailVerifyCode(inputEmailView.text.toString())
                confirmBtnProgressView.visibility = View.VISIBLE
                confirmBtnTextView.visibility = View.INVISIBLE

                SensorsDataHelper.reportCDClick(
                    hashMapOf<String, Any>("serial" to 1, "position" to 60030200L)
                )
            } else {
                ToastUtil.showToast(context, R.string.agree_privacy_before_bind_email)
            }
        } else {
            //第二步输入验证码
            if (inputVerifyCodeView.text.isNullOrBlank() || inputEmailView.text.isNullOrEmpty()) {
                ToastUtil.showToast(context, R.string.verify_code_cannot_empty)
                return
            }

            CommonUtil.hideInputMethod(confirmBtn)
            // The spinner stays up until handleSendCodeResult receives a state.
            viewModel.verifyEmailCode(
                inputEmailView.text.toString(),
                inputVerifyCodeView.text.toString()
            )
            confirmBtnProgressView.visibility = View.VISIBLE
            confirmBtnTextView.visibility = View.INVISIBLE

            SensorsDataHelper.reportCDClick(
                hashMapOf<String, Any>("serial" to 2, "position" to 60030200L)
            )
        }
    }

    /**
     * Hides the keyboard before closing. closeBtn and the result handlers all close the dialog
     * through this method.
     */
    override fun dismiss() {
        CommonUtil.hideInputMethod(confirmBtn)
        super.dismiss()
    }

    /**
     * Runs on every start. While the bind steps show, the height is fixed at 290.getDp(). Once the
     * reward group is VISIBLE it is wrap content, so coming back to the dialog in the reward step
     * keeps the size set by showRewardStep.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            val params = it.attributes
            if (receiveRewardGroupView.visibility == View.VISIBLE) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                params.height = 290.getDp()
            }
            it.attributes = params
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> dismiss()
            R.id.confirmBtn -> {
                onConfirmClick()
            }

            R.id.receiveRewardBtn -> {
                viewModel.receiveBindEmailReward()

                SensorsDataHelper.reportCDClick(
                    hashMapOf<String, Any>("serial" to 3, "position" to 60030200L)
                )
            }

            R.id.selectedEmailView -> {
                showInputEmailStep()

                SensorsDataHelper.reportCDClick(
                    hashMapOf<String, Any>("serial" to 4, "position" to 60030200L)
                )
            }

            R.id.agreePrivacyBtn -> {
                // Toggling selected is the only record of consent that onConfirmClick checks.
                agreePrivacyBtn.isSelected = !agreePrivacyBtn.isSelected
            }

            R.id.privacyPolicyView -> {
                CDWebViewActivity.start(context, AppBizUtils.getPrivacyPolicyUrl2())
            }

            R.id.termsOfServiceView -> {
                CDWebViewActivity.start(context, AppBizUtils.getTermsOfServiceUrl2())
            }
        }
        // Reached after every branch, including ids not listed above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

/**
 * Step one's send call reports here. The button label is restored for every state. Success moves
 * to the selected-email step, and an error only shows its non-empty message while leaving the step
 * as it is.
 */
private fun handleVerifyCodeResult(
    fragment: BindEmailDialogFragment,
    resourceState: ResourceState<String>
) {
    fragment.apply {
        confirmBtnProgressView.visibility = View.INVISIBLE
        confirmBtnTextView.visibility = View.VISIBLE

        when (resourceState) {
            is ResourceState.Success -> {
                // The returned text is toasted only when it is non-empty. The step changes either
                // way.
                if (!resourceState.data.isNullOrEmpty()) {
                    ToastUtil.showToast(context, resourceState.data)
                }
                showSelectedEmailStep()
            }

            is ResourceState.ErrorState -> {
                // A null error, a null message or an empty message shows nothing, and the dialog
                // stays on step one so the user can retry.
                resourceState.error?.message?.takeIf { it.isNotEmpty() }
                    ?.let { ToastUtil.showToast(context, it) }
            }

            else -> {}
        }

    }
}

/**
 * Handles the reward claim. Success and error both toast any non-empty text and then close, and
 * unlike the other handlers it does not reset the confirm button, which the reward step has
 * hidden.
 */
private fun handleBindEmailResult(
    fragment: BindEmailDialogFragment,
    resourceState: ResourceState<String>
) {
    fragment.apply {
        when (resourceState) {
            is ResourceState.Success -> {
                if (!resourceState.data.isNullOrEmpty()) {
                    ToastUtil.showToast(context, resourceState.data)
                }
                dismiss()
            }

            is ResourceState.ErrorState -> {
                resourceState.error?.message?.takeIf { it.isNotEmpty() }
                    ?.let { ToastUtil.showToast(context, it) }
                dismiss()
            }

            else -> {}
        }
        // This sits after the when, so the event is posted for every emitted state, including
        // states that match no branch.
        LiveEventBus.get<Any>("bindEmailOrAgreedCommentPrivacySuccess").post(Unit)
    }
}

/**
 * Step two's verify call reports here. Every emitted state restores the button label, including
 * states no branch handles. Success records the binding in preferences, then data == true opens
 * the reward step, while any other value posts the shared event and closes.
 */
private fun handleSendCodeResult(fragment: BindEmailDialogFragment, resourceState: ResourceState<Boolean>) {
    fragment.apply {
        confirmBtnProgressView.visibility = View.INVISIBLE
        confirmBtnTextView.visibility = View.VISIBLE

        when (resourceState) {
            is ResourceState.Success -> {
                AppPreferencesHelper.onEmailBindSuccess()
                if (!resourceState.message.isNullOrEmpty()) {
                    ToastUtil.showToast(context, resourceState.message)
                }
                // The comparison with true makes a null data take the else path, the same as
                // false.
                if (resourceState.data == true) {
                    showRewardStep()
                } else {
                    LiveEventBus.get<Any>("bindEmailOrAgreedCommentPrivacySuccess").post(Unit)
                    dismiss()
                }
            }

            is ResourceState.ErrorState -> {
                resourceState.error?.message?.takeIf { it.isNotEmpty() }
                    ?.let { ToastUtil.showToast(context, it) }
            }

            else -> {}
        }
    }
}
