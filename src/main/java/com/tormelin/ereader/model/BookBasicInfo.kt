package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书籍信息
 */
data class BookBasicInfo(
    // 书籍id
    @SerializedName("BookId") val bookId: String = "",
    // 书名
    @SerializedName("BookName") val bookName: String = "",
    // 作者名
    @SerializedName("AuthorName") val authorName: String = "",
    // 封面
    @SerializedName("ImgUrl") val imgUrl: String = "",
    // 内容简介
    @SerializedName("Introduce") val introduce: String = "",
    // 评分
    @SerializedName("Star") val star: Int = 0,
    // 阅读人数
    @SerializedName("ReaderNum") val readerNum: Int = 0,
    // 追藏人数
    @SerializedName("FocusNum") val focusNum: Int = 0,
    // 最新章节名
    @SerializedName("UpdateChapter") val updateChapter: String = "",
    // 最新更新时间
    @SerializedName("Updatetime") val updateTime: String = "",
    // 章节总数
    @SerializedName("ChapterNum") val chapterNum: Int = 0,
    // 上一章id
    @SerializedName("LastChapterId") val lastChapterId: String = "",
    // 下一章id
    @SerializedName("NextChapterId") val nextChapterId: String = "",
    // 章节名
    @SerializedName("ChapterName") val chapterName: String = "",
    // 分类名
    @SerializedName("CName") val categoryName: String = "",
    // 提示
    @SerializedName("Prompt") val prompt: String = "",
    // 积分广场开关
    @SerializedName("JiFenIsOpen") val pointSquareIsOpen: Boolean = false,
    // 积分广场地址
    @SerializedName("JiFenLink") val pointSquareLink: String = "",
    // 关闭页面地址
    @SerializedName("CloseLink") val closeLink: String = "",
    // 邀请好友码地址
    @SerializedName("InviteFriendsCodeLink") val inviteFriendsCodeLink: String = "",
) : Serializable
