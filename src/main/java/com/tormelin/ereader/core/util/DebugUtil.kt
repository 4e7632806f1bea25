/*
 * Diagnostic helpers: one turns a Throwable's stack trace into text, and stackTrace ignores its
 * arguments and yields null.
 */
package com.tormelin.ereader.core.util

import androidx.annotation.IntRange
import java.io.PrintWriter
import java.io.StringWriter

object DebugUtil {

    /**
     * 获取异常的堆栈信息
     */
    fun getStackTraceString(e: Throwable?): String {
        var stackTraceStr = ""
        if (e == null) {
            return stackTraceStr
        }
        // A null throwable, or any failure while writing, leaves the empty string as the result.
        try {
            val stringWriter = StringWriter()
            val printWriter = PrintWriter(stringWriter)
            e.printStackTrace(printWriter)
            printWriter.flush()
            stackTraceStr = stringWriter.toString()
        } catch (ex: Exception) {
        }
        return stackTraceStr
    }

    /**
     * 堆栈信息获取已停用，始终返回null
     * @param depth 函数的深度
     */
    fun stackTrace(obj: Any?, @IntRange(from = 2) depth: Int = 3): String? {
        return null
    }
}
