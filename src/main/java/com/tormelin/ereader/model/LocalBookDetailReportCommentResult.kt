/*
 * Serializable report-comment result whose defaults allow construction with no arguments.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalBookDetailReportCommentResult(
    val data: LocalReportCommentResult = LocalReportCommentResult(),
    val extData: Int? = null,
    val message: String = ""
): Serializable
