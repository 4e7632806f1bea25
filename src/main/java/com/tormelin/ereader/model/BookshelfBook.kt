/*
 * Describes one shelf book as parsed by Gson, including reading progress, new-chapter count and
 * badge data, and exposes a fixed view type so it can serve directly as a multi-type list item.
 */
package com.tormelin.ereader.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Several properties differ from their JSON keys, for example Cover maps to coverUrl and
 * ReadLargestChapter to readLastChapter, so parsing depends on the SerializedName strings, not on
 * the property names.
 */
data class BookshelfBook(
    //书籍id
    @SerializedName("BookId")
    val bookId: String = "",
    //章节id
    @SerializedName("ChapterId")
    val chapterId: String = "",
    //封面
    @SerializedName("Cover")
    val coverUrl: String = "",
    //书名
    @SerializedName("Name")
    val bookName: String = "",
    //新增章节数
    @SerializedName("NewChapterNum")
    val newChapterNum: Int = 0,
    //是否为推荐
    @SerializedName("IsRecom")
    val isRecommend: Boolean = false,
    //图书类型
    @SerializedName("Type")
    val type: Int = 0,
    //书盒排列index
    @SerializedName("Index")
    val index: Int = 0,
    @SerializedName("BookFullText")
    val bookFullText: String = "",
    //更新的最新章节名称
    @SerializedName("UpdateChapterName")
    val updateChapterName: String = "",
    //阅读数文字
    @SerializedName("ReadNumText")
    val readNumText: String = "",
    //总章节数
    @SerializedName("TotalChapterNum")
    val totalChapterNum: Int = 0,
    //书籍作者
    @SerializedName("AuthorName")
    val authorName: String = "",
    //书籍角标
    @SerializedName("CornerMark")
    val cornerMark: BookCornerMark = BookCornerMark(),
    //书籍埋点
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
    //阅读到的最大章节
    @SerializedName("ReadLargestChapter")
    val readLastChapter: Int = 0
) : MultiItemEntity, Serializable {
    /**
     * Always 0, which matches none of BookshelfAdapterItem's type constants 1 to 3.
     */
    override fun getItemType(): Int {
        return 0
    }
}
