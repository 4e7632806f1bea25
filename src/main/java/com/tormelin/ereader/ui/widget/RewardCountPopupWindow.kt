/*
 * Shows a fixed-width popup list of reward gift counts, backed by RewardCountPopupAdapter.
 * setCountData fills the list and always ends it with a single custom entry (type 1).
 * setCustomCount and resetCustomCount change that entry's value and move the selection. Tapping a
 * row reports the item to the OnCountSelectedListener and closes the popup. currentItem reads the
 * selection back from the adapter.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.model.RewardGiftCountInfo
import com.tormelin.ereader.ui.adapter.RewardCountPopupAdapter
import com.tormelin.ereader3.en.R

class RewardCountPopupWindow(context: Context) : PopupWindow(context) {

    interface OnCountSelectedListener {
        fun onCountSelected(item: RewardGiftCountInfo, position: Int)
    }

    private val countAdapter: RewardCountPopupAdapter by lazy { RewardCountPopupAdapter() }

    private lateinit var countRecyclerView: RecyclerView

    private var listener: OnCountSelectedListener? = null

    init {
        width = getDp(112)
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // Outside touches and focus let the popup close when the user taps elsewhere or presses
        // back. The transparent background drawable is set alongside them.
        isOutsideTouchable = true
        isFocusable = true

        val drawable = ColorDrawable(Color.TRANSPARENT)
        setBackgroundDrawable(drawable)

        val rootView = LayoutInflater.from(context).inflate(R.layout.reward_gift_count_popup_view, null, false)
        countRecyclerView = rootView.findViewById(R.id.countRecyclerView)

        countAdapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(this@RewardCountPopupWindow, adapter, view, position)
        }
        countRecyclerView.adapter = countAdapter

        contentView = rootView
    }

    private companion object {

        /**
         * Rows with no item are ignored. The listener is notified before dismiss, so the listener
         * still sees the popup open.
         */
        private fun onItemClick(window: RewardCountPopupWindow, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val item = window.countAdapter.getItem(position) ?: return

            val listener = window.listener
            listener?.onCountSelected(item, position)
            window.dismiss()
        }
    }

    fun setCountData(data: ArrayList<RewardGiftCountInfo>) {
        // Works on a copy, so the caller's list is left unchanged. Any type-1 entries in the input
        // are dropped, and one fresh type-1 entry with value 0 is appended. For example, an input
        // of [10, 50, custom] becomes [10, 50, custom(0)], with the custom entry always last.
        val mutableData = data.toMutableList()
        val iterator = mutableData.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (1 == next.type) {
                iterator.remove()
            }
        }
        mutableData.add(RewardGiftCountInfo(value = 0, type = 1))
        countAdapter.setNewData(mutableData)
    }

    fun selectPosition(position: Int) {
        countAdapter.selectPosition(position)
    }

    fun setCustomCount(count: Int) {
        // Only the first type-1 entry is updated and selected. After setCountData there is exactly
        // one, at the end. If no such entry exists, nothing changes.
        for ((position, info) in countAdapter.data.withIndex()) {
            if (1 == info.type) {
                info.value = count
                countAdapter.selectPosition(position, true)
                break
            }
        }
    }

    /**
     * Zeroes every custom entry and moves the selection back to the first row.
     */
    fun resetCustomCount() {
        countAdapter.data.forEach { info ->
            if (1 == info.type) {
                info.value = 0
            }
        }
        countAdapter.selectPosition(0, true)
    }

    val currentItem: RewardGiftCountInfo?
        get() = countAdapter.getSelectedItem()

    fun setListener(listener: OnCountSelectedListener?) {
        this.listener = listener
    }
}
