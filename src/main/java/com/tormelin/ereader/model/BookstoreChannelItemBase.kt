package com.tormelin.ereader.model

import com.tormelin.ereader.util.ActionLink
import com.tormelin.ereader.util.NdActionUtil
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Sealed, so every subclass must share this package and module.
 */
sealed class BookstoreChannelItemBase(

    @SerializedName("Href")
    val link: String = "",

    var sendId: String = ""

) : Serializable {

    // Reads the "sendid" parameter from the action link, or "" when absent
    fun parsedSendId() {
        val action: ActionLink? = NdActionUtil.parseActionLink(link)
        // Overwrites sendId on each call; an unparsed link or missing parameter resets it to
        // empty.
        sendId = action?.params?.get("sendid") ?: ""
    }
}
