/*
 * Carries one book's cover, corner mark, names, category, remark and age tag for a detail banner.
 */
package com.tormelin.ereader.model

import java.io.Serializable

/**
 * Every field defaults to empty, so partial instances are allowed.
 */
data class BookDetailBannerItem(
    val bookId: String = "",
    var bookCoverUrl: String = "",
    var cornerMark: BookCornerMark = BookCornerMark(),
    val sendId: String = "",
    var bookName: String = "",
    var bookAuthorName: String = "",
    var bookCategory: String = "",
    var bookRemark: String = "",
    var bookAgeTag: String = ""
) : Serializable
