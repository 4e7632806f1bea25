/*
 * Builds coroutine scopes backed by a SupervisorJob, so one failing child does not cancel its
 * siblings. Scopes run on either Main.immediate or IO. Java callers can run a block on IO and get
 * its result or error back on Main through callbacks. Two process-wide scopes are created once,
 * when the object is first initialised.
 */
package com.tormelin.ereader.core.kt.coroutine

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @ Description:协程工具类
 */
object CoroutineUtil {

    /**
     * 获取一个MAIN dispatcher的协程作用域
     * @param name coroutineName 方便追溯
     * @return MainCoroutineScope
     */
    fun mainCoroutineScope(name: String? = null): CoroutineScope {
        return CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + CoroutineName(name?:"CDCoroutineMain"))
    }

    /**
     * 获取一个IO dispatcher的协程作用域
     * @param name coroutineName 方便追溯
     * @return IOCoroutineScope
     */
    fun ioCoroutineScope(name: String? = null): CoroutineScope {
        return CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineName(name?:"CDCoroutineIO"))
    }

    /**
     * from java: 取消指定作用域
     * @param scope 协程作用域
     */
    fun cancelFromJava(scope: CoroutineScope?) {
        try {
            // CoroutineScope.cancel throws when the scope has no Job; that exception and any other
            // are swallowed here.
            scope?.cancel()
        } catch (cause: Throwable) {
        }
    }

    /**
     * Java中调用协程(切换到IO线程做异步任务)
     * @param scope 协程作用域
     * @param asyncBizBlock 异步业务block,在IO线程执行的任务(注意:由于报错导致的这个回调无返回值)
     * @param onSuccess 返回结果的回调
     * @param onError 错误回调
     */
    fun <T> invokeFromJava(
        scope: CoroutineScope?,
        asyncBizBlock: () -> T,
        onSuccess: (T) -> Unit,
        onError: ((Throwable) -> Unit),
    ) {
        // With a null scope nothing runs and neither callback is called.
        scope?.launch {
            val data = withContext(Dispatchers.IO) {
                try {
                    asyncBizBlock.invoke()
                } catch (t: Throwable) {
                    // The error is delivered on Main before the IO block returns null.
                    withContext(Dispatchers.Main) {
                        onError.invoke(t)
                    }
                    null
                }
            }
            // onSuccess runs only for a non-null result, so a block that legitimately returns null
            // gets no onSuccess call.
            data?.run {
                withContext(Dispatchers.Main) {
                    onSuccess(this@run)
                }
            }
        }
    }

    /**
     * Both global scopes live as long as this object and are not cancelled anywhere in it.
     */
    private val globalMainCoroutineScope: CoroutineScope = mainCoroutineScope("CDGlobalCoroutineMain")
    private val globalIOCoroutineScope: CoroutineScope = ioCoroutineScope("CDGlobalCoroutineIO")
    fun getGlobalMainCoroutineScope() = globalMainCoroutineScope
    fun getGlobalIOCoroutineScope() = globalIOCoroutineScope
}
