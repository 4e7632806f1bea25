/*
 * Shows a list of languages and applies the one the user picks. On creation it shows a progress
 * dialog and asks the view model to load languages. A Success state fills the adapter. Tapping a
 * row only moves the adapter's selection and re-evaluates the confirm button. Confirm sends the
 * selected id to the view model. Its boolean result either reopens MainActivity and closes this
 * screen, or shows a failure toast.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tracking.pageload.PageLoadReporter
import state.ResourceState
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.langresource.LangListItem
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.ui.adapter.ChangeLanguageListAdapter
import com.tormelin.ereader.viewmodel.ChangeLanguageViewModel
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class ChangeLanguageActivity : BaseBusActivity(), View.OnClickListener {

    private val viewModel by lazy { getViewModel(ChangeLanguageViewModel::class.java) }
    private val adapter by lazy { ChangeLanguageListAdapter() }
    private lateinit var progressDialog: SimpleProgressDialog

    private lateinit var rootView: View
    private lateinit var contentRootView: View
    private lateinit var languageListView: RecyclerView
    private lateinit var confirmBtn: TextView

    /**
     * Set in doOnCreated and read on the first onResume to measure how long the page took to
     * appear.
     */
    private var startTimeMillis = 0L
    /**
     * Guards onResume so the load timing is reported at most once per instance, not on every
     * return to the screen.
     */
    private var reported = false

    override fun getLayoutResId(): Int = R.layout.activity_change_language

    override fun doOnCreated(savedInstanceState: Bundle?) {
        startTimeMillis = System.currentTimeMillis()
        rootView = findViewById(R.id.rootView)
        contentRootView = findViewById(R.id.contentRootView)

        findViewById<ImageView>(R.id.backBtn).setOnClickListener(this)
        languageListView = findViewById(R.id.languageListView)
        confirmBtn = findViewById(R.id.confirmBtn)
        confirmBtn.setOnClickListener(this)
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            adapter.currentLangId = item.langId
            updateConfirmButton()
        }
        languageListView.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = this@ChangeLanguageActivity.adapter
        }

        viewModel.languageListState.observe(this) { state ->
            renderListState(state)
        }
        viewModel.changeLanguageResult.observe(this) { success ->
            onChangeResult(success)
        }

        // Shown before the load starts and dismissed by renderListState when any list state
        // arrives.
        progressDialog = SimpleProgressDialog(this).also { it.show() }

        // Pads the content by the top and bottom system insets so rows and buttons stay clear of
        // the bars while immersive mode is active.
        rootView.doOnApplyWindowInsets { insets, _, _ ->
            contentRootView.setPadding(0, insets.systemWindowInsetTop, 0, insets.systemWindowInsetBottom)
        }

        PageLoadReporter.langListPending = true
        viewModel.loadLanguages()
    }

    override fun initSystemBar() {
        val systemBar = mSystemBar
        systemBar.setStatusBarTextColorDark(true)
        systemBar.setNavigationBarTextColorDark(true)
        systemBar.startImmersiveMode()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> finish()
            R.id.confirmBtn -> {
                val currentLangId = CDLanguageBizManager.getCurrentLangId()
                val langId = adapter.currentLangId
                SensorsDataHelper.reportCDClick(hashMapOf(
                    "position" to 40130100L,
                    "modulename" to langId,
                ))
                // Confirming the language that is already active ends here without a request. The
                // click is tracked first because this return skips the tracking call at the end.
                if (langId == currentLangId) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                // The dialog is made non-cancelable so it cannot be dismissed while the change is
                // in flight; onChangeResult dismisses it.
                progressDialog.show()
                progressDialog.setCancelable(false)
                progressDialog.setCanceledOnTouchOutside(false)
                viewModel.changeLanguage(langId)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onDestroy() {
        // Detaches the insets listener installed in doOnCreated.
        rootView.removeOnApplyWindowInsetsListener()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
        if (!reported) {
            reported = true
            // Elapsed time runs from doOnCreated to the first resume, e.g. created at 1000 ms and
            // resumed at 1350 ms reports 350.
            SensorsDataHelper.reportPageViewLoadTiming(
                20000011L,
                System.currentTimeMillis() - startTimeMillis
            )
        }
    }

    private fun renderListState(resource: ResourceState<List<LangListItem>?>) {
        // Dismissed for every state, including Loading, before branching.
        progressDialog.dismiss()
        when (resource) {
            is ResourceState.Loading -> {
                // Loading-state
            }
            is ResourceState.Success -> {
                val data = resource.data
                // A Success with null data leaves the adapter and button as they were.
                if (data != null) {
                    adapter.setNewData(data)
                    updateConfirmButton()
                }
            }
            is ResourceState.ErrorState -> {
                // Error
            }
        }
    }

    private fun updateConfirmButton() {
        // Enabled only when the selection differs from the active language, e.g. with "en" active,
        // selecting "en" disables it and any other id enables it.
        confirmBtn.isEnabled = adapter.currentLangId != CDLanguageBizManager.getCurrentLangId()
    }

    private fun onChangeResult(success: Boolean) {
        progressDialog.dismiss()
        if (success) {
            ToastUtil.showToast(this, R.string.change_language_success)
            // On success the main screen is started before this one finishes.
            MainActivity.startWithNdAction(this, null, null, true)
            finish()
        } else {
            ToastUtil.showToast(this, R.string.change_language_fail)
        }
    }

    companion object {

        fun start(context: Context?) {
            // A null context returns silently without starting anything.
            context?:return
            context.startActivity(Intent(context, ChangeLanguageActivity::class.java))
        }

    }
}
