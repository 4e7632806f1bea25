package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 封充充值滞留信息
 */
data class RechargeDetainmentInfo(
    @SerializedName("Type")
    val type: Int = 0,
    @SerializedName("Seconds")
    val seconds: Long = 0L,
    @SerializedName("LeftTicketReturn")
    val leftTicket: RechargeDetainmentTicket? = null,
    @SerializedName("RightTicketReturn")
    val rightTicket: RechargeDetainmentTicket? = null,
    @SerializedName("TicketId")
    val ticketId: Long = 0L,
    @SerializedName("TicketExpireTime")
    val ticketExpireTime: String = "",
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Remark")
    val remark: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("PaySource")
    val paySource: String = ""
) : Serializable {}
