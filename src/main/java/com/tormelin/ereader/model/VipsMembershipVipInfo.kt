package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One membership card; type 0 is VIP, 1 is SVIP (also the type VipsBuyDialogFragment is opened with).
 */
data class VipsMembershipVipInfo(
    @SerializedName("Type") val type: Int = 0,
    @SerializedName("HeadImg") val headImgUrl: String? = null,
    @SerializedName("HeadFrame") val headFrameUrl: String? = null,
    @SerializedName("NickName") val nickname: String = "",
    @SerializedName("SubTitle") val subTitle: String = "",
    @SerializedName("IsShowVipBtn") val isShowVipBtn: Boolean = false,
    @SerializedName("BtnTitle") val btnTitle: String = "",
    @SerializedName("ExpireTime") val expireTimeStr: String? = null,
) : Serializable
