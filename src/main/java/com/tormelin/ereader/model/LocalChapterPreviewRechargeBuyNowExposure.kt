/*
 * Pairs a book id and chapter id with an isOverExposure flag; no field has a default.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalChapterPreviewRechargeBuyNowExposure(
    val bookId: String, val chapterId: String, val isOverExposure: Boolean
) : Serializable
