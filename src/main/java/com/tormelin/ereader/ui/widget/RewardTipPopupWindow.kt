package com.tormelin.ereader.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.tormelin.ereader3.en.R

/**
 * The bubble under a book's reward button inviting the reader to send the author a gift; a tap
 * on it or outside closes it.
 */
class RewardTipPopupWindow(context: Context) : PopupWindow(context) {
    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.reward_tip_popup_window_view, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView.setOnClickListener { dismiss() }
    }
}
