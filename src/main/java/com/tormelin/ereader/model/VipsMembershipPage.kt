package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The VIP membership page: the user's VIP and SVIP cards, the benefits, the VIP library
 * categories and the recommended books.
 */
data class VipsMembershipPage(
    @SerializedName("VipInfoList") val vipInfoList: ArrayList<VipsMembershipVipInfo> = arrayListOf(),
    @SerializedName("BenefitList") val benefitList: ArrayList<VipsMembershipBenefit> = arrayListOf(),
    @SerializedName("VipLibraryCategoryList") val vipLibraryCategoryList: ArrayList<VipsMembershipVipLibraryCategory> = arrayListOf(),
    @SerializedName("RecommendBookList") val recommendBookList: ArrayList<VipsMembershipRecommendBook> = arrayListOf(),
) : Serializable
