package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil

/**
 * 设置本地推送响应
 */
internal fun setLocalPushStatusToast(result: RequestResult<*>) {
    (result as RequestResult.Success).let {result ->
        ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, result.description!!)
    }
}
