package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

/** The hot questions offered at the top of the chat. */
data class QuickHelpListPage(
    @SerializedName("list") val list: ArrayList<Item> = arrayListOf()
) {
    data class Item(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("title") val title: String = ""
    )
}
