/*
 * Runs its block at most once per interval and drops clicks that arrive too soon. Every click,
 * dropped or not, is still reported to the Sensors Data auto-track helper.
 */
package com.tormelin.ereader.core.widget

import android.view.View
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.util.concurrent.TimeUnit

class ThrottleClickListener(
    private var block: (View) -> Unit,
    private val interval: Long = 2000,
    private val unit: TimeUnit = TimeUnit.MILLISECONDS
) : View.OnClickListener {

    /**
     * Epoch milliseconds of the last accepted click; starting at 0 lets the first click pass.
     */
    private var lastClickTime = 0L

    @SensorsDataInstrumented
    override fun onClick(v: View) {

        // 当前时间
        val currentTime = System.currentTimeMillis()
        // 间隔时间
        val lastTime = currentTime - lastClickTime
        // 时间判断
        if (lastTime > unit.toMillis(interval)) {
            // view点击
            lastClickTime = currentTime
            // Only accepted clicks move lastClickTime, so with 2000 ms, clicks at 0, 1500 and 2100
            // ms run the block at 0 and 2100.
            block.invoke( v)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
