/*
 * Pairs a book id with content text; both default to empty strings.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalEndBookRecommendChapterParseResult(
    val bookId: String = "", val content: String = ""
) : Serializable
