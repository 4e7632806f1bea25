/*
 * Holds one page of a channel module's book list, with skip offsets and a cache lifetime counted
 * from the time the object was created.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书城频道模块内的数据实体
 */
data class BookstoreChannelPage(
    @SerializedName("Skip")
    val skip: Int = 0,
    @SerializedName("SkipBooks")
    val skipBooks: Int = 0,
    @SerializedName("BookList")
    val bookList: ArrayList<BookstoreChannelItem> = arrayListOf(),
    @SerializedName("NextUpdateTimeSpan")
    val nextUpdateTimeSpan: Long = 0, // 数据缓存过期时间 单位秒
    val lastUpdateTime: Long = System.currentTimeMillis()
) : Serializable {

    /**
     * Returns milliseconds left. With nextUpdateTimeSpan 60 and an object created 20 s ago, the
     * result is 40000. It reaches zero or less once the span has passed.
     */
    val cacheTime: Long get() {
        return lastUpdateTime + nextUpdateTimeSpan * 1000 - System.currentTimeMillis()
    }
}
