/*
 * Base for book detail items whose Href link carries a sendid parameter, which parsedSendId copies
 * into sendId.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.util.NdActionUtil
import com.google.gson.annotations.SerializedName

import java.io.Serializable

sealed class BookDetailBookItemBase(
    @SerializedName("Href") val link: String = "",
    var sendId: String = ""
) : Serializable {
    /**
     * A null parse result or a missing sendid parameter resets sendId to empty.
     */
    fun parsedSendId() {
        val actionLink = NdActionUtil.parseLink(link)
        this.sendId = actionLink?.params?.get("sendid") ?: ""
    }
}
