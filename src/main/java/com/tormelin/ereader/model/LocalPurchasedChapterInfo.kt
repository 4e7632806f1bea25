/*
 * Holds one chapter's purchase state; type 1 marks an expirable chapter and type 0 a normal one,
 * as the two checks below test.
 */
package com.tormelin.ereader.model

import java.io.Serializable

//本地章节过期实体类
data class LocalPurchasedChapterInfo(
    val chapterId:String,
    //类型
    val type: Int,
    val valid: Boolean,
    val unlockType: Int = -1,
    val unlockExpireDays: Int = 0,
) : Serializable {
    /**
     * Any type other than 0 or 1 makes both checks false.
     */
    fun isCanBeExpiredChapter(): Boolean {
        return type == TYPE_CAN_BE_EXPIRED
    }

    fun isNormalChapter(): Boolean {
        return type == TYPE_NORMAL
    }

    companion object {
        //可过期
        const val TYPE_CAN_BE_EXPIRED = 1
        //普通
        const val TYPE_NORMAL = 0
    }
}
