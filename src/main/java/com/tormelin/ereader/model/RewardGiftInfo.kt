package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 定义
 * {
 * "GiftIcon": "gift icon url",
 * "NeedPayNum": 30, //礼物展示的金币数
 * "Title": "打赏UI中标题，可能是空",
 * "GiftName": "Dollar",
 * "BtnTitle": "send",
 * "BtnNdaction": "打赏按钮点击动作",
 * "GiftId": "1",
 * "GiftEffect": "礼物打赏动画",
 * "TipStr": "1 coin",
 * "GiftType": "礼物支付类型, 1金币 2积分",
 * "IsDefault": 0,
 * "IsMultiple": true/false, //是否支持礼物数量角标
 * }
 */
data class RewardGiftInfo(

    /**
     * 礼物图标
     */
    @SerializedName("GiftIcon")
    val giftIcon: String = "",

    /**
     * 礼物展示的金币数、积分数
     */
    @SerializedName("NeedPayNum")
    val needPayNum: Int = 0,

    /**
     * 打赏UI中标题，可能是空,
     */
    @SerializedName("Title")
    val title: String = "",

    /**
     * 礼物名称
     */
    @SerializedName("GiftName")
    val giftName: String = "",

    /**
     * 打赏按钮标题文案
     */
    @SerializedName("BtnTitle")
    val btnTitle: String = "",

    /**
     * 打赏按钮点击动作
     */
    @SerializedName("BtnNdaction")
    val btnNdAction: String = "",

    /**
     * 礼物ID
     */
    @SerializedName("GiftId")
    val giftId: String = "",

    /**
     * 礼物打赏动画
     */
    @SerializedName("GiftEffect")
    val giftEffect: String = "",

    /**
     * 提示文案，如 1 coin
     */
    @SerializedName("TipStr")
    val tipStr: String = "",

    /**
     * 礼物支付类型, 1金币 2积分
     */
    @SerializedName("GiftType")
    val type: Int = 0,

    @SerializedName("IsDefault")
    val isDefault: Int = 0,

    /**
     * 是否支持礼物数量角标
     */
    @SerializedName("IsMultiple")
    val isMultiple: Boolean = false,

    /**
     * 曝光位置
     */
    @SerializedName("TrackPosition")
    val cdTrackPosition:String = ""
) : Serializable {

    /**
     * Values of type, read from "GiftType"; TYPE_FREE is not listed in the JSON sample above.
     */
    companion object {
        const val TYPE_COINS = 1
        const val TYPE_POINTS = 2
        const val TYPE_FREE = 3
    }

    /**
     * True only when IsMultiple is set and the gift is not free. For example, IsMultiple true with
     * type 1 gives true, but with type 3 gives false.
     */
    fun isSupportEditCount():Boolean{
        return isMultiple&&TYPE_FREE != type
    }
}
