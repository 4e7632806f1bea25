/*
 * Holds the invite links read by Gson from capitalized JSON keys. showNewTip is a mutable local
 * flag.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserMyInfo(
    @SerializedName("InviteFriendsLink")
    val inviteFriendsLink: String = "",
    @SerializedName("InviteFriendsCodeLink")
    val inviteFriendsCodeLink: String = "",
    var showNewTip: Boolean = false
) : Serializable
