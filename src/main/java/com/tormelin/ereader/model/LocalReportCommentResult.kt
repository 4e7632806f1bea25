package com.tormelin.ereader.model

import java.io.Serializable

/**  
 * 举报评论、书评
 * */
data class LocalReportCommentResult(
    /**  
     * 是否成功
     * */
    val success: Boolean = false,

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
