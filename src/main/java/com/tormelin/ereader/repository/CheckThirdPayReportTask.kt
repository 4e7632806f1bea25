/*
 * Runs one check of unreported third-party payments as a suspend call, inside runCatching so any
 * thrown failure is swallowed. Both requests go through ReaderHttpRequest.httpExecute while
 * PayBizManager.payMutex is held.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.report.base.ReportManager
import kotlinx.coroutines.sync.withLock

// Fetches third-party payments not yet reported, acknowledges them to the server
// and, on success, forwards each one to the Facebook recharge report.
internal suspend fun checkThirdPayReportTask() {
    runCatching {
        // Holding the mutex across both requests keeps the fetch and the acknowledgement from
        // interleaving with any other holder of payMutex.
        PayBizManager.payMutex.withLock {
            val unreported = ReaderHttpRequest.httpExecute {
                unreportedResult()
            }
            // Any result other than Success yields null, which ends the task silently.
            val report = (unreported as? RequestResult.Success)?.value

            // A null or empty infoList also skips the acknowledgement.
            report?.infoList?.takeIf {
                it.isNotEmpty()
            }?.let { list ->
                val reportMap = HashMap<String, Any?>()
                // Only lastSendOrderTime is sent back, not the individual entries.
                reportMap["LastSendOrderTime"] = report.lastSendOrderTime
                val result = ReaderHttpRequest.httpExecute {
                    reportResult(reportMap)
                }

                // Facebook events fire only after the server accepts the acknowledgement.
                if (result is RequestResult.Success) {
                    list.forEach {
                        ReportManager.rechargeSuccessToFacebook("${it.value}")
                    }
                }
            }
        }
    }
}
