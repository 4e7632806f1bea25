/*
 * Pairs a bookId with its parsed content, both defaulting to empty strings.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalBookDetailChapterParseResult(
    val bookId: String = "",
    val content: String = "",
) : Serializable
