/*
 * Shows a full-width bar that offers to install an app update, and is meant to be added straight
 * to a window through WindowManager instead of to a view hierarchy. The caller builds it and
 * passes getWindowManagerLayoutParams() to the add call. Tapping the confirm button logs an
 * analytics click and then asks AppUpdateRepository's installer to install.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.repository.AppUpdateRepository
import com.tormelin.ereader3.en.R

class AppUpdateSnackBar(context: Context) : FrameLayout(context), View.OnClickListener {
    private lateinit var confirmBtn: TextView

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.app_update_install_hint_snackbar, this)
        confirmBtn = findViewById(R.id.confirmBtn)
        confirmBtn.setOnClickListener(this)
    }

    fun getWindowManagerLayoutParams(): WindowManager.LayoutParams {
        val params = WindowManager.LayoutParams()
        params.format = PixelFormat.RGBA_8888
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Sets this view's tag while building the params, so the tag only exists once this method
        // has run.
        tag = 1999
        // With BOTTOM gravity, y is measured up from the bottom edge, so the bar sits 55dp above
        // it.
        params.y = getDp(55)
        // Let touches outside the bar reach the window below it
        params.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        params.gravity = Gravity.BOTTOM
        return params
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.confirmBtn -> {
                val param = hashMapOf<String, Any>()
                param["position"] = 70040003L
                param["Installation"] = 1
                // The click is reported before installApp() runs, so it is logged whatever the
                // install does.
                SensorsDataHelper.reportCDClick(param)
                AppUpdateRepository.installer.installApp()
            }
        }
    }
}
