package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChapterPreviewNewHalfAutoSubscribeInfo(
    /** 自动订阅文案 */
    @SerializedName("Remark")
    val remark: String = "",

    @SerializedName("Status")
    var status: Int = 0,
) : Serializable {

    /** Shown only with a non-blank remark and status 0 or 1. */
    fun needShow(): Boolean {
        // Gson can still put null into remark from a JSON null, hence the null check; any other
        // status hides it.
        return !remark.isNullOrBlank() && (status == 0 || status == 1)
    }
}
