/*
 * Shows a consent dialog for comment privacy that cannot be cancelled, built on the shared
 * common_dialog layout. doOnViewCreated fills in the title, an HTML body whose tagged links open
 * web pages, and the disagree and agree buttons, then reports an exposure event. onClick reports a
 * click under the same position id, with serial 2 for disagree and 1 for agree. Agree also stores
 * consent and posts a bus event. Both buttons then dismiss the dialog.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader.web.ServiceContactListener
import com.tormelin.ereader.web.SpanClickTagHandler
import com.jeremyliao.liveeventbus.LiveEventBus

class CommentPrivacyDialogFragment : BaseNoTitleDialogFragment(), View.OnClickListener {
    companion object {
        fun newInstance(): CommentPrivacyDialogFragment {
            val result = CommentPrivacyDialogFragment()
            // The fragment flag is set here, and doOnViewCreated also locks the dialog itself, so
            // only the two buttons can close it.
            result.isCancelable = false
            return result
        }
    }

    private val mViewModel by lazy { getViewModel(UserCenterViewModel::class.java) }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

        requireView().findViewById<TextView>(R.id.titleView).let {
            it.visibility = View.VISIBLE
            it.setText(com.tormelin.ereader3.en.R.string.warm_prompt_title)
        }

        // The image getter is null. SpanClickTagHandler turns tags in the string into clickable
        // spans that call onContactClick with a type. Type 1 opens the privacy policy and type 2
        // opens the terms of service. Any other type does nothing.
        val content = Html.fromHtml(
            resources.getString(com.tormelin.ereader3.en.R.string.comment_privacy_dialog_content),
            null,
            SpanClickTagHandler(object : ServiceContactListener {
                override fun onContactClick(widget: View?, type: Int) {
                    when (type) {
                        1 -> {
                            CDWebViewActivity.start(
                                context,
                                AppBizUtils.getPrivacyPolicyUrl2()
                            )
                        }
                        2 -> {
                            CDWebViewActivity.start(
                                context,
                                AppBizUtils.getTermsOfServiceUrl2()
                            )
                        }
                    }
                }
            })
        )

        requireView().findViewById<TextView>(R.id.contentView).let {
            it.text = content
            it.isFocusable = false
            // LinkMovementMethod is what lets the spans receive taps. The transparent highlight
            // hides the selection tint that a tap would otherwise show.
            it.movementMethod = LinkMovementMethod.getInstance()
            it.highlightColor = resources.getColor(com.tormelin.ereader3.en.R.color.transparent)
        }

        requireView().findViewById<TextView>(R.id.negativeBtn).let {
            it.setText(com.tormelin.ereader3.en.R.string.disagree)
            // Only the negative button is restyled with grey text and its own background. The
            // positive button keeps the layout's default look.
            it.setTextColor(Color.parseColor("#999999"))
            it.setBackgroundResource(com.tormelin.ereader3.en.R.drawable.comment_privacy_negative_btn_bg)
        }

        requireView().findViewById<TextView>(R.id.positiveBtn).let {
            it.setText(com.tormelin.ereader3.en.R.string.agree)
        }

        // The same id is sent as the position on both button clicks, so exposure and click reports
        // share one key.
        val eventId = 60030300L
        requireView().findViewById<TextView>(R.id.negativeBtn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.positiveBtn).setOnClickListener(this)
        SensorsDataHelper.reportCDExposure(eventId)
    }

    override fun onClick(v: View) {
        val eventId = 60030300L
        when (v.id) {
            // The when branches compare the clicked view's id against the ids of the views found
            // in this dialog's layout.
            requireView().findViewById<TextView>(R.id.negativeBtn).id -> {
                val params = HashMap<String, Any>()
                params["position"] = eventId
                params["serial"] = 2
                SensorsDataHelper.reportCDClick(params)
                dismiss()
            }
            requireView().findViewById<TextView>(R.id.positiveBtn).id -> {
                // Consent is saved before the event is posted, so an observer that reads the
                // preference in response finds it already set.
                AppPreferencesHelper.setCommentPrivacyAgreed()

                val params = HashMap<String, Any>()
                params["position"] = eventId
                params["serial"] = 1
                SensorsDataHelper.reportCDClick(params)

                // Unit is posted on a key whose name also covers successful email binding, so the
                // same observers handle both outcomes.
                LiveEventBus.get<Any>("bindEmailOrAgreedCommentPrivacySuccess").post(Unit)
                dismiss()
            }
        }
    }

    override fun getLayoutResId(): Int {
        return com.tormelin.ereader3.en.R.layout.common_dialog
    }

    /**
     * This override only calls super and adds no cleanup of its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
