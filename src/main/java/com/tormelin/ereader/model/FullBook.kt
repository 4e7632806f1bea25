/*
 * Bundles a book's identity, cover and coin cost with one chapter and its chapterIndex.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class FullBook(
    val bookId: String = "",
    val bookName: String = "",
    val author: String = "",
    val coverUrl: String = "",
    val needCoin: Int = 0,
    val chapter: Chapter = Chapter(),
    val chapterIndex: Int = 0,
) : Serializable
