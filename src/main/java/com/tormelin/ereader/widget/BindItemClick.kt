package com.tormelin.ereader.widget

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Sets the adapter's item click listener: listener(adapter, item view, position).
 */
fun BaseQuickAdapter<*, *>.bindItemClick(listener: (BaseQuickAdapter<*, *>, View, Int) -> Unit) {
    setOnItemClickListener { adapter, view, position -> listener(adapter, view, position) }
}
