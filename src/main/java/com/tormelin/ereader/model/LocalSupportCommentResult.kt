package com.tormelin.ereader.model

import java.io.Serializable

/**  
 * 支持评论、书评
 * */
data class LocalSupportCommentResult(
    /**  
     * 操作是否成功
     * */
    val success: Boolean = false,

    /**  
     * 评论是否已经支持
     * */
    val hasSupported: Boolean = false,

    /**  
     * 评论Id
     * */
    val commentId: String = "",

    /**  
     * 位置
     * */
    val position: Int = 0,

    /**  
     * 消息
     * */
    var message: String = "",

    /**  
     * 是否回复
     * */
    val isReply: Boolean = false
) : Serializable
