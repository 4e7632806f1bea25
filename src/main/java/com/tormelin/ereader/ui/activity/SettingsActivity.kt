/*
 * Settings screen whose rows lead to password reset, account switching, account deletion (logoff),
 * app rating, policies, the system notification setting and a check-in reminder toggle. Taps reach
 * onClick or a throttled listener, which either opens another screen or calls UserCenterViewModel.
 * Results come back through the view model observables registered in doOnCreated, which update the
 * reminder icon, show the logoff result dialog or open the rating dialog. The shared
 * progressDialog is shown before the logoff and rating requests and dismissed by their observers.
 * onResume re-checks notification permission so the reminder row reflects changes made in system
 * settings.
 */
package com.tormelin.ereader.ui.activity

import state.ResourceState
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.NotificationUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.ui.fragment.AppRatingDialogFragment
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader.widget.CancelableDialog
import com.tormelin.ereader.widget.ConfirmDialog
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class SettingsActivity : BaseBusActivity(), View.OnClickListener {
    private lateinit var progressDialog: SimpleProgressDialog

    companion object {
        /**
         * A null context makes this a no-op rather than a crash.
         */
        fun start(context: Context?) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }

        /**
         * Companion helpers receive the activity explicitly and write to its private views. The
         * reminder icon's selected state mirrors the user's check-in reminder flag each time
         * userObservable emits.
         */
        private fun updateCheckInStatus(activity: SettingsActivity, user: User) {
            activity.checkInReminderStatus.isSelected = user.isOpenCheckInReminder
        }

        /**
         * The progress dialog opened by showLogoffConfirm is dismissed whatever the result. A
         * failed logoff shows nothing further. A successful one shows a dialog that cannot be
         * cancelled by back or an outside touch, so leaving it requires its confirm button.
         */
        private fun handleLogoffResult(activity: SettingsActivity, success: Boolean) {
            activity.progressDialog.dismiss()
            if (success) {
                val dialog = CancelableDialog(activity)
                dialog.listener = object : CancelableDialog.DismissListener {
                    // Confirm sends the user to the bookshelf, shows the new-visitor toast and
                    // posts Unit on the "userLogoffSuccess" bus channel for other listeners.
                    override fun onConfirm() {
                        SensorsDataHelper.reportCDClickPosition(40140103L)
                        dialog.dismiss()
                        MainActivity.startBookshelf(activity)
                        ToastUtil.showToast(activity, R.string.after_logoff_new_visitor)
                        LiveEventBus.get<Any>("userLogoffSuccess").post(Unit)
                    }
                }
                dialog.show()
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setIcon(R.drawable.user_center_logoff_success_dialog_icon)
                dialog.setMessage(R.string.logoff_success)
                SensorsDataHelper.reportCDExposure(40140103L)
            }
        }
    }

    /**
     * The icon is not flipped when tapped. It changes only when the view model publishes an
     * updated user.
     */
    private lateinit var checkInReminderStatus: ImageView

    /**
     * The view model is resolved lazily on first use, after the activity exists.
     */
    private val viewModel: UserCenterViewModel by lazy {
        getViewModel(UserCenterViewModel::class.java)
    }

    /**
     * Uses the email on abroad builds and the phone number otherwise. If the current user has
     * neither, or there is no user, a bind prompt appears first. Otherwise the login screen opens
     * directly.
     */
    private fun switchAccount() {
        SensorsDataHelper.reportCDClickPosition(40100000L)
        var bindValue: String? = null
        if (CDConfigs.isAbroad) {
            bindValue = UserManager.user?.email
        } else {
            bindValue = UserManager.user?.phone
        }
        if (bindValue.isNullOrEmpty()) {
            val dialog = ConfirmDialog(this)
            dialog.listener = object : ConfirmDialog.Listener {
                // Switching without binding first: go to login anyway
                override fun onCancel() {
                    LoginActivity.start(this@SettingsActivity)
                    dialog.dismiss()
                }

                // On abroad builds, a non-blank bind-email action URL from the server config is
                // opened through NdActionUtil. A missing or blank URL falls back to
                // BindEmailActivity. Other builds always use BindPhoneActivity.
                override fun onConfirm() {
                    if (CDConfigs.isAbroad) {
                        val url = ServerConfigManager.getServerConfig().userCenterActionBindEmail
                        if (url.isNullOrBlank()) {
                            BindEmailActivity.start(this@SettingsActivity)
                        } else {
                            NdActionUtil.start(this@SettingsActivity, url)
                        }
                    } else {
                        BindPhoneActivity.start(this@SettingsActivity)
                    }
                    dialog.dismiss()
                }
            }
            dialog.show()
            dialog.setMessage(R.string.switch_account_not_bind_tip)
        } else {
            LoginActivity.start(this)
        }
    }

    /**
     * The reminder row and its divider are shown together, and only while notification permission
     * is off.
     */
    private lateinit var notificationReminderContainer: View
    private lateinit var notificationReminderDivider: View

    private fun showLogoffConfirm() {
        val dialog = ConfirmDialog(this)
        dialog.listener = object : ConfirmDialog.Listener {
            override fun onCancel() {
                SensorsDataHelper.reportCDClickPosition(40140102L)
                dialog.dismiss()
            }

            // logoffAccount returns its result through logoffObservable, and handleLogoffResult
            // closes the progress dialog shown here.
            override fun onConfirm() {
                SensorsDataHelper.reportCDClickPosition(40140101L)
                progressDialog.show()
                viewModel.logoffAccount()
                dialog.dismiss()
            }
        }
        dialog.show()
        dialog.setTitle(R.string.confirm_logoff_title)
        dialog.setMessage(R.string.confirm_logoff_content)
        dialog.setPositiveText(R.string.confirm_logoff)
        SensorsDataHelper.reportCDExposure(40140101L)
    }

    /**
     * Runs on every resume, so granting permission in system settings hides the row on return. The
     * exposure event is reported each time the row is shown.
     */
    private fun updateNotificationReminder() {
        val hasPermission = NotificationUtil.isNotificationPermissionEnabled(this)
        if (hasPermission) {
            notificationReminderContainer.visibility = View.GONE
            notificationReminderDivider.visibility = View.GONE
        } else {
            notificationReminderContainer.visibility = View.VISIBLE
            notificationReminderDivider.visibility = View.VISIBLE
            SensorsDataHelper.reportCDExposure(40140200L)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_settings
    }

    /**
     * progressDialog is created before the observers are attached because the logoff and rating
     * observers dismiss it.
     */
    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.backBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.titleView).text = getString(R.string.settings)
        findViewById<View>(R.id.resetPasswordContainer).setOnClickListener(this)
        findViewById<View>(R.id.switchAccountContainer).setOnClickListener(this)
        findViewById<View>(R.id.logoffContainer).setOnClickListener(this)
        findViewById<View>(R.id.appRatingContainer).setOnClickListener(this)
        findViewById<View>(R.id.policyContainer).setOnClickListener(this)

        notificationReminderContainer = findViewById(R.id.notificationReminderContainer)
        notificationReminderContainer.setOnClickListener(this)
        notificationReminderDivider = findViewById(R.id.notificationReminderDivider)

        // The tap requests the opposite of the icon's current state. The icon updates only through
        // updateCheckInStatus. Taps are throttled.
        checkInReminderStatus = findViewById<ImageView>(R.id.checkInReminderStatusView).apply {
            throttleClick({
                viewModel.setLocalPushStatus(!isSelected)
                SensorsDataHelper.reportCDClick(HashMap<String, Any>().apply {
                    put("position", 40150000L)
                    // serial is 1 if the icon is selected when the event is built, otherwise 0.
                    put("serial", if (isSelected) 1 else 0)
                })
            })
        }

        progressDialog = SimpleProgressDialog(this)
        viewModel.userObservable.observe(this) {
            updateCheckInStatus(this, it)
        }
        viewModel.logoffObservable.observe(this) {
            handleLogoffResult(this, it)
        }
        // Any emission closes the progress dialog opened by the rating row. A success with
        // non-null data opens the rating dialog. An error with a non-blank message shows a toast.
        // Any other state ends silently.
        viewModel.appRatingPageObservable.observe(this) { resource ->
            progressDialog.dismiss()
            if (resource is ResourceState.Success) {
                resource.data?.let {
                    AppRatingDialogFragment.newInstance(it, false)
                        .show(supportFragmentManager, "appRatingDialogFragment")
                }
            } else if (resource is ResourceState.ErrorState && !resource.error?.message.isNullOrBlank()) {
                // The non-null assertions rely on the non-blank check in the branch condition.
                ToastUtil.showToast(this, resource.error!!.message!!, 0)
            }
        }
        SensorsDataHelper.reportCDExposure(40140000L)
    }

    /**
     * Clicks handled in the when block are followed by the auto-track call at the end, including
     * back and account switching.
     */
    @SensorsDataInstrumented
    override fun onClick(view: View) {
        when (view.id) {
            R.id.backBtn -> finish()
            R.id.resetPasswordContainer -> {
                SensorsDataHelper.reportCDClickPosition(40060000L)
                ResetPasswordActivity.start(this)
            }

            R.id.logoffContainer -> {
                SensorsDataHelper.reportCDClickPosition(40140100L)
                showLogoffConfirm()
            }

            R.id.switchAccountContainer -> switchAccount()
            R.id.policyContainer -> {
                SensorsDataHelper.reportCDClickPosition(40140300L)
                PoliciesActivity.start(this)
            }
            R.id.appRatingContainer -> {
                // The progress dialog stays up until appRatingPageObservable emits.
                progressDialog.show()
                SensorsDataHelper.reportCDClickPosition(40140305L)
                viewModel.getAppRatingPage()
            }
            R.id.notificationReminderContainer -> {
                SensorsDataHelper.reportCDClickPosition(40140200L)
                // This opens the system setting. The row's visibility is refreshed when onResume
                // runs again.
                NotificationUtil.openNotificationPermissionSetting(this)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun onResume() {
        super.onResume()
        updateNotificationReminder()
    }
}
