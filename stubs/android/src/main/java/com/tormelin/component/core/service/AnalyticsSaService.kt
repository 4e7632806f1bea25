// Stand-in for the analytics module behind CDRouter.analyticsSaService (a wrapper of an analytics SDK): keeps the reports in memory.
package com.tormelin.component.core.service

import android.content.Context
import android.util.Log

interface AnalyticsSaService {
    var enableLog: Boolean

    fun initSa(context: Context)

    fun reportCDTiming(position: Long, type: Int, durationInMillis: Long, customBizParamMap: HashMap<String, Any>?)

    fun reportCDClickPosition(position: Long)

    fun reportCDExposure(position: Long, valueList: ArrayList<String>)

    fun reportCDExposure(trackPositionJsonStr: String, valueList: ArrayList<String>)

    fun reportCDClick(trackPosition: String)

    fun reportLaunch()

    fun reportEvent(eventName: String, paramsMap: Map<String, Any?>)

    fun reportLogin(userId: String)

    fun reportInstallation()

    fun reportUpgrade(oldVersionName: String?, oldVersionCode: String?, newVersionName: String?, newVersionCode: String?)

    fun ensureProperties()

    fun reportAppClientBiz(
        bizType: String, bizMsg: String, bizContent: String, bizReferer: String, bizInPageOperation: String,
        customBizParamMap: HashMap<String, Any>?
    )
}

/** The stand-in service: each report becomes one line in [reports]. */
class AnalyticsSaServiceStandIn : AnalyticsSaService {
    override var enableLog = false

    val reports: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    private fun report(line: String) {
        reports.add(line)
        if (enableLog) Log.d("AnalyticsSaService", line)
    }

    override fun initSa(context: Context) = report("init ${context.packageName}")

    override fun reportCDTiming(position: Long, type: Int, durationInMillis: Long, customBizParamMap: HashMap<String, Any>?) =
        report("timing $position $type $durationInMillis $customBizParamMap")

    override fun reportCDClickPosition(position: Long) = report("click $position")

    override fun reportCDExposure(position: Long, valueList: ArrayList<String>) = report("exposure $position $valueList")

    override fun reportCDExposure(trackPositionJsonStr: String, valueList: ArrayList<String>) =
        report("exposure $trackPositionJsonStr $valueList")

    override fun reportCDClick(trackPosition: String) = report("click $trackPosition")

    override fun reportLaunch() = report("launch")

    override fun reportEvent(eventName: String, paramsMap: Map<String, Any?>) = report("event $eventName $paramsMap")

    override fun reportLogin(userId: String) = report("login $userId")

    override fun reportInstallation() = report("installation")

    override fun reportUpgrade(oldVersionName: String?, oldVersionCode: String?, newVersionName: String?, newVersionCode: String?) =
        report("upgrade $oldVersionName($oldVersionCode) -> $newVersionName($newVersionCode)")

    override fun ensureProperties() = Unit

    override fun reportAppClientBiz(
        bizType: String, bizMsg: String, bizContent: String, bizReferer: String, bizInPageOperation: String,
        customBizParamMap: HashMap<String, Any>?
    ) = report("biz $bizType $bizMsg $customBizParamMap")
}
