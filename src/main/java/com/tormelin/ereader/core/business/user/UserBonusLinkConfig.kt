/*
 * Holds welfare, bookshelf, bookstore and read-page link or action strings that Gson maps from
 * capitalised JSON keys; each of the five defaults to an empty string.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserBonusLinkConfig(
    @SerializedName("WelfareCenterUrl")
    val welfareCenterUrl: String = "",
    @SerializedName("BookshelfActionSigned")
    val bookshelfActionSigned: String = "",
    @SerializedName("BookshelfActionSignIn")
    val bookshelfActionSignIn: String = "",
    @SerializedName("BookstoreActionBonus")
    val bookstoreActionBonus: String = "",
    @SerializedName("ReadPageTaskCenterUrl")
    val readPageTaskCenterUrl: String = "",
) : Serializable
