/*
 * Records a chapter-end recharge exposure; isValid requires a non-blank bookId and costKey and a
 * chapterIndex of zero or more.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalReadPageChapterEndRechargeExposure(
    val bookId: String,
    val chapterIndex: Int,
    val costKey: String,
) : Serializable {
    fun isValid() = !bookId.isNullOrBlank()
            && chapterIndex >= 0
            && !costKey.isNullOrBlank()
}
