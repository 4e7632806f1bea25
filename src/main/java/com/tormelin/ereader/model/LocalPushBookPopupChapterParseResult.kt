/*
 * Pairs a book id with parsed chapter content, both empty by default.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalPushBookPopupChapterParseResult(
    val bookId: String = "",
    val content: String = ""
) : Serializable
