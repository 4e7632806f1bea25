package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**PushBookPopupList_Data*/
data class PushBookPopupBookPage(
    @SerializedName("Books") val books: ArrayList<PushBookPopupBook> = ArrayList(),
    @SerializedName("ChangeInfo") val changeInfo: PushBookPopupChangeInfo = PushBookPopupChangeInfo(),
) : Serializable
