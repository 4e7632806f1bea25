/*
 * Carries the remark text of a half-screen status, defaulting to empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChapterPreviewNewHalfStatusInfo(
    @SerializedName("Remark")
    val remark: String = ""
) : Serializable
