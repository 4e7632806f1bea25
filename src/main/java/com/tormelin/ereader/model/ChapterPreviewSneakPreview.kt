package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

// 试读预读信息
data class ChapterPreviewSneakPreview(
    @SerializedName("Description")
    val desc: String = "",  // 加速预读功能(跳走的文字)
    @SerializedName("NdAction")
    val ndAction: String = "",  // 加速预读功能, 弹窗文字
    @SerializedName("SpeedDetailedDescription")
    val detailDesc: String = "" // 免费更新第xx章 (弹窗下方文字)
) : Serializable {

    /**
     * [desc] 是否不为空白
     */
    val isValid: Boolean
        get() = !desc.isNullOrBlank()
}
