/*
 * Shows a screen of policy entries, and each entry opens a web page in CDWebViewActivity with a
 * URL from AppBizUtils. The activity is itself the click listener for the back button and the
 * three entry containers. doOnCreated wires these views up and reports an exposure event. onClick
 * reports a click position for the tapped entry before opening its page.
 */
package com.tormelin.ereader.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class PoliciesActivity: BaseBusActivity(), View.OnClickListener {

    companion object {
        /**
         * 开启协议页
         */
        fun start(extern: Activity?) {
           // With a null caller, nothing is built or started.
           if(null == extern) {
               return
           }
            val intent = Intent(extern, PoliciesActivity::class.java)
            extern.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_policies
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.setting_policies)
        findViewById<ViewGroup>(R.id.backBtn).setOnClickListener(this)
        findViewById<ViewGroup>(R.id.privacyPolicyContainer).setOnClickListener(this)
        findViewById<ViewGroup>(R.id.termsOfServiceContainer).setOnClickListener(this)
        findViewById<ViewGroup>(R.id.autoRenewalAgreementContainer).setOnClickListener(this)

        // This exposure is reported every time doOnCreated runs.
        SensorsDataHelper.reportCDExposure(40140301L)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        // Back only finishes the activity; each container reports its own position code and then
        // opens its own URL.
        when(v.id) {
            R.id.backBtn -> {
                finish()
            }
            R.id.privacyPolicyContainer -> {
                SensorsDataHelper.reportCDClickPosition(40140302L)
                CDWebViewActivity.start(this, AppBizUtils.getPrivacyPolicyUrl2())
            }
            R.id.termsOfServiceContainer -> {
                SensorsDataHelper.reportCDClickPosition(40140303L)
                CDWebViewActivity.start(this, AppBizUtils.getTermsOfServiceUrl2())
            }
            R.id.autoRenewalAgreementContainer -> {
                SensorsDataHelper.reportCDClickPosition(40140304L)
                CDWebViewActivity.start(this, AppBizUtils.getAutoRenewalAgreementUrl2())
            }
        }
        // This line sits outside the when, so it runs for every click, including back and any
        // unmatched id, and each click reaches the auto-track helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
