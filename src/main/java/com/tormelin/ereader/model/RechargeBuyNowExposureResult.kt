package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 立即购买超限返回值
 */
data class RechargeBuyNowExposureResult(
    @SerializedName("IsOverExposure")
    val isOverExposure: Boolean = false,
) : Serializable
