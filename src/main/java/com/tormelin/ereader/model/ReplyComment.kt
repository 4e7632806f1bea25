/*
 * Holds one reply to a comment as read from JSON by Gson, with each key mapped to a property
 * through @SerializedName. Every constructor parameter has a default, so Kotlin emits a
 * no-argument constructor, and keys missing from the JSON keep those defaults.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ReplyComment(
    /**
     * 评论Id
     */
    @SerializedName("ReplyId")
    val replyId: String = "",
    /**
     * 发送者Id
     */
    @SerializedName("SenderId")
    val senderId: String = "",
    /**
     * 发送者名称
     */
    @SerializedName("SenderName")
    val senderName: String = "",
    /**
     * 头像Url
     */
    @SerializedName("HeadUrl")
    val headUrl: String = "",
    /**
     * 头像框Url
     */
    @SerializedName("HeadFrameUrl")
    val headFrameUrl: String = "",
    /**
     * 内容
     */
    @SerializedName("Content")
    val content: String = "",
    /**
     * 回复时间
     */
    @SerializedName("ReplyTime")
    val replyTime: String = "",
    /**
     * 对这一条评论的回复
     */
    @SerializedName("ToName")
    val toName: String = "",
    /**
     * 编辑回复
     */
    @SerializedName("IsAuthor")
    val isAuthor: Boolean = false,
    /**
     * 勋章
     */
    @SerializedName("IconUrl")
    val iconUrlList: ArrayList<String> = ArrayList(),
    /**
     * 是否支持
     */
    @SerializedName("HasSupport")
    var hasSupport: Boolean = false,
    /**
     * 支持数
     */
    @SerializedName("SupportNum")
    var supportCount: Int = 0,
    /**
     * 表情内容
     */
    var emojiContent: CharSequence = ""
) : Serializable
