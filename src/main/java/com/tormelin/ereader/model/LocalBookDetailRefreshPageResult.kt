/*
 * Wraps a BookDetailRefreshPage with a message and an extData that may be null.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalBookDetailRefreshPageResult(
    val data: BookDetailRefreshPage = BookDetailRefreshPage(),
    val extData: Int? = null,
    val message: String = "",
) : Serializable
