package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

//优惠券信息
data class ChapterPreviewCouponInfo(
    //优惠券数量
    @SerializedName("ExclusivelyGiftNum")
    val number: Int = 0,
    //是否使用优惠券
    @SerializedName("UseExclusivelyGift")
    val enable: Boolean = false,
    //button的文案
    @SerializedName("ExclusivelyGiftStr")
    val btnStr: String = "",
    //副标题
    @SerializedName("Surplus")
    val subTitle: String = "",
    //描述
    @SerializedName("Description")
    val descDetail: String = "",
) : Serializable
