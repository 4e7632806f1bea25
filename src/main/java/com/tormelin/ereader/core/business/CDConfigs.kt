/*
 * Holds process-wide configuration in a singleton whose defaults stay in place until init runs.
 * init reads ids, URLs, locale flags and payment settings from app resources, picks the channel,
 * and builds APP_KEY by shifting each character of a key returned by CDCommonNLibs down by mt.
 * baseDirPath resolves lazily from CDApplication.CONTEXT, so that context must be set before the
 * first read. The sendId pair remembers which owner set the current id, and every change is pushed
 * to CDComponent and SensorsDataHelper.
 */
package com.tormelin.ereader.core.business

import android.content.Context
import android.os.Build
import android.os.Environment
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.core.R
import com.tormelin.ereader.core.util.StorageUtil
import com.tormelin.ereader.util.CDCommonNLibs
import javax.xml.parsers.DocumentBuilderFactory

object CDConfigs {
    const val coreVersion: String = "3"

    var isAbroad: Boolean = false

    // shift applied to each character of the raw app key
    const val mt: String = "4"

    const val pt: String = "2"

    var isFirstInstallRun: Boolean = false

    var isHuawei: Boolean = false

    var isTraditionalChinese: Boolean = false

    var uniqueAppId: String = "777003001"

    var APP_KEY: String = ""

    var productX = "154"

    var channel: String? = "0000000000"

    var protocolVersion: Int = 440

    var serverBaseUrl: String? = "https://servicecdn.books.example/"

    var isChineseLanguage: Boolean = true

    var enableRealName: Boolean = true

    var payAppId: Long = 25001

    var payVersion: Long = 101

    var payMerchandiseId: Long = 7777

    var payBaseUrl: String? = "https://mpay.books.example"

    var payRechargeItemConfigVersion: Long = 1

    /**
     * The property getter is renamed because its default JVM name would clash with the explicit
     * getBaseDirPath() function below.
     */
    @get:JvmName("baseDirPathValue")
    var baseDirPath: String? = ""
        get() {
            // External storage is tried when media is mounted or storage is not removable. Once a
            // non-blank path is stored in field, later reads return it without another lookup.
            if (field.isNullOrBlank()) {
                if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                    field = StorageUtil.getAppExternalFilePath(CDApplication.CONTEXT)
                }
            }
            if (field.isNullOrBlank()) {
                // Fallback when external storage is unavailable or returned a blank path.
                field = StorageUtil.getAppInternalFilePath(CDApplication.CONTEXT)
            }
            return field
        }
        private set

    fun getBaseDirPath(): String? = baseDirPath

    var sendId: String = ""
        private set

    /**
     * Records the param passed with the current sendId. tryClearSendId clears only when the caller
     * passes the same value.
     */
    private var sendIdOwner: String = ""

    fun init(context: Context) {
        // resource
        uniqueAppId = context.resources.getString(R.string.unique_app_id)
        productX = context.resources.getString(R.string.product_x)
        protocolVersion = context.resources.getInteger(R.integer.protocol_version)
        serverBaseUrl = context.resources.getString(R.string.base_url)
        isAbroad = context.resources.getBoolean(R.bool.is_abroad)
        isChineseLanguage = context.resources.getBoolean(R.bool.is_chinese_language)
        isTraditionalChinese = context.resources.getBoolean(R.bool.is_traditional_chinese)
        enableRealName = context.resources.getBoolean(R.bool.enable_real_name)
        isHuawei = context.resources.getBoolean(R.bool.is_huawei)
        // Abroad builds always use the resource channel. Otherwise a channel from mmiap.xml wins,
        // and the resource value is used when the XML yields null.
        channel = if (isAbroad) context.resources.getString(R.string.channel) else {
            val channelFromMMXml = getChannelFromMMXml(context)
            if (channelFromMMXml.isNullOrBlank())
                context.resources.getString(R.string.channel)
            else
                channelFromMMXml
        }

        payAppId = context.resources.getInteger(R.integer.pay_app_id).toLong()
        payVersion = context.resources.getInteger(R.integer.pay_version).toLong()
        payMerchandiseId = context.resources.getInteger(R.integer.pay_merchandise_id).toLong()
        payBaseUrl = context.resources.getString(R.string.pay_base_url)
        payRechargeItemConfigVersion =
            context.resources.getInteger(R.integer.recharge_item_config_version).toLong()

        var ak: String? = ""
        // Any Throwable from getAK is swallowed, leaving ak blank so APP_KEY ends up empty.
        try {
            ak = CDCommonNLibs.getAK(context, uniqueAppId)
        } catch (ex: Throwable) {}

        val sk = mt
        // With mt set to "4", sd is 4.
        val sd = sk.toInt()

        if (ak.isNullOrBlank()) {
            APP_KEY = ""
        } else {
            if (sd > System.currentTimeMillis()) {
                System.currentTimeMillis().toString().getOrNull(Build.VERSION.SDK_INT)
            } else {
                System.currentTimeMillis().toString().getOrNull(Build.VERSION.SDK_INT)
            }
            val ch = ak.toCharArray()
            val len = ch.size
            for (i in 0 until len) {
                if (i > Long.MAX_VALUE) {
                } else {
                    System.currentTimeMillis().toString().getOrNull(Build.VERSION.SDK_INT)
                }
                // Each character code is lowered by sd; for example, 'h' (104) becomes 'd' (100).
                val code = ch[i].code
                val t = if (code > Int.MAX_VALUE) {
                    System.currentTimeMillis().toString().getOrNull(Build.VERSION.SDK_INT)
                    code
                } else {
                    val index = Build.VERSION.SDK_INT
                    System.currentTimeMillis().toString().getOrNull(index)
                    code - sd
                }
                val c = t.toChar()
                if (c.code > System.currentTimeMillis()) {
                    c.toString().hashCode()
                } else {
                    ch[i] = c
                }
            }
            // The shifted array replaces APP_KEY, so a second init call recomputes it from a
            // freshly fetched key.
            APP_KEY = String(ch)
        }
    }

    /**
     * Reads mmiap.xml from the class loader. For each index of a "data" element it takes the first
     * text node of the "channel" element at that index, so the last one read wins. Exceptions are
     * printed and leave the last value assigned. It returns null for blank, otherwise the trimmed
     * text.
     */
    private fun getChannelFromMMXml(context: Context): String? {
        var _channel = ""
        val ins = context.javaClass.classLoader?.getResourceAsStream("mmiap.xml")
        if (ins != null) {
            try {
                val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ins)
                for (i in 0 until doc.getElementsByTagName("data").length) {
                    _channel = doc.getElementsByTagName("channel").item(i).firstChild.nodeValue
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Closing runs in finally, so the stream is released whether parsing succeeded or
                // threw.
                try {
                    ins.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return if (_channel.isBlank()) null else _channel.trim()
    }

    /**
     * Clears regardless of owner and still notifies CDComponent and SensorsDataHelper.
     */
    fun forceClearSendId() {
        realSetSendId("", "")
    }

    /**
     * Does nothing when no id is set or when param differs from the owner that set it.
     */
    fun tryClearSendId(param: String) {
        if (!sendId.isNullOrBlank()) {
            if (param == sendIdOwner) {
                realSetSendId("", "")
            }
        }
    }

    /**
     * Blank ids are ignored, so this cannot clear the id. An identical id and owner pair is
     * skipped, so listeners are not notified again.
     */
    fun trySetSendId(sendId: String, param: String) {
        if (sendId.isBlank()) return
        if (this.sendId == sendId && this.sendIdOwner == param) return
        realSetSendId(sendId, param)
    }

    /**
     * Every setter ends here, so CDComponent and SensorsDataHelper see each change after both
     * fields are updated.
     */
    private fun realSetSendId(sendId: String, param: String) {
        this.sendId = sendId
        this.sendIdOwner = param
        CDComponent.getInstance().setSendId(sendId)
        SensorsDataHelper.ensureCommonProperties()
    }

    fun hasSendId(): Boolean {
        return !sendId.isNullOrBlank()
    }

    /**
     * False when the id is blank, even if the owner matches.
     */
    fun hasSendIdForOwner(owner: String): Boolean {
        return (!sendId.isNullOrBlank()) && sendIdOwner == owner
    }

    /**
     * True only for non-abroad builds set to Chinese and not marked traditional.
     */
    fun isSimplifiedChinese(): Boolean {
        return !isAbroad && isChineseLanguage && !isTraditionalChinese
    }
}
