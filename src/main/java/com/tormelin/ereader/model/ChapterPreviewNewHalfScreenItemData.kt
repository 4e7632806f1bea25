/*
 * Groups the parts of a chapter preview half screen read from one JSON object: a button, discount
 * entries, preview, coupon, ad and status.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Some property names differ from their JSON keys, such as discountInfoList from
 * PandaMulityWMLInfoList; absent nested objects stay null and the list stays empty.
 */
data class ChapterPreviewNewHalfScreenItemData(
    @SerializedName("HalfScreenBtn")
    val halfScreenBtn: ChapterPreviewNewHalfScreenItemBtn? = null,
    @SerializedName("PandaMulityWMLInfoList")
    val discountInfoList: ArrayList<ChapterDiscountInfo> = arrayListOf(),
    @SerializedName("SpeedDescription")
    val sneakPreview: ChapterPreviewSneakPreview? = null,
    @SerializedName("ChapterExclusivelyGiftResponse")
    val chapterCouponInfo: ChapterPreviewCouponInfo? = null,
    @SerializedName("AdmobAd")
    val previewAd: ChapterPreviewAd? = null,
    @SerializedName("StatusInfo")
    val statusInfo: ChapterPreviewNewHalfStatusInfo? = null
) : Serializable
