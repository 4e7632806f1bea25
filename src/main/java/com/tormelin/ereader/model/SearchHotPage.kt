/*
 * Gson reads the hot-search payload from the JSON "module" key into resultInfo.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SearchHotPage(

    @SerializedName("module")
    val resultInfo : SearchHotResult = SearchHotResult()
): Serializable
