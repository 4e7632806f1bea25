/*
 * Click handler that posts Unit on the readPagePayHintOpenRechargeCenter bus channel and ignores
 * the clicked view.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 发送打开充值中心事件
 */
object OpenRechargeCenterClickListener : (View) -> Unit {

    override fun invoke(view: View) {
        LiveEventBus.get<Any>("readPagePayHintOpenRechargeCenter").post(Unit)
    }
}
