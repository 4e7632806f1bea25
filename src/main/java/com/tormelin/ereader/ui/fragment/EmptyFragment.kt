/*
 * Supplies only a layout id and an empty view-created hook, so the screen shows that layout with
 * no data, listeners or state.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View

import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader3.en.R

/// 占位碎片
class EmptyFragment : BaseBusFragment() {
    override fun doOnViewCreated(view: View, bundle: Bundle?) {
    }

    override fun getLayoutResId(): Int = R.layout.fragment_empty
}
