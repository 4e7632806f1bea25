package com.tormelin.component.pay.base

/**
 * Payment outcome listener: success gets the order's id, failed a response code.
 */
interface IPayCallback{
    /**
     * 成功
     */
    fun success(orderProductId: String?)

    /**
     * 失败
     */
    fun failed(responseCode : Int)

    /**
     * 取消
     */
    fun cancel()
}
