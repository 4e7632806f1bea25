package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 排行页的tab列表
 */
data class BookstoreRankPage(@SerializedName("module") val rankTabList: ArrayList<BookstoreRankTab> = arrayListOf()) :
    Serializable
