/*
 * Serializable support-comment result; defaults permit no-argument construction, leaving extData
 * null.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalBookDetailSupportCommentResult(
    val data: LocalSupportCommentResult = LocalSupportCommentResult(),
    val extData: Int? = null,
    val message: String = ""
): Serializable
