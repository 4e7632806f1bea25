/*
 * Gson model for one chapter-end book recommendation: cover, text, action link, tracking values
 * and an optional expiry in seconds. equals and hashCode both use the same eleven deserialized
 * fields, so two entries that differ only in type compare equal and hash alike. isEffective checks
 * the expiry against the device clock, and isBookRecommend tells whether a usable book id is
 * present.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChapterEndRecommendInfo(
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Tags")
    val tagList: ArrayList<ChapterEndBookRecommendInfoInfoTag> = arrayListOf(),
    @SerializedName("Introduce")
    val bookDesc: String = "",
    @SerializedName("Href")
    val ndAction: String = "",
    @SerializedName("BookName")
    val bookName: String = "",
    @SerializedName("SendId")
    val sendId: String = "",
    @SerializedName("Img")
    val coverUrl: String = "",
    @SerializedName("ButtonText")
    val buttonText: String = "",
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
    @SerializedName("UtcDateTimeStamp")
    val utcDateTimeStamp: Long = 0,
    var type : Int = 0
) : Serializable {

    // type is not part of equality
    override fun equals(other: Any?): Boolean {
        // The reference check comes first, then a class check that also rejects null, so the cast
        // below cannot fail.
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ChapterEndRecommendInfo

        if (bookId != other.bookId) return false
        if (title != other.title) return false
        // tagList is compared element by element through the tag's data-class equals.
        if (tagList != other.tagList) return false
        if (bookDesc != other.bookDesc) return false
        if (ndAction != other.ndAction) return false
        if (bookName != other.bookName) return false
        if (sendId != other.sendId) return false
        if (coverUrl != other.coverUrl) return false
        if (buttonText != other.buttonText) return false
        if (cdTrackPosition != other.cdTrackPosition) return false
        return utcDateTimeStamp == other.utcDateTimeStamp
    }

    /**
     * Combines exactly the fields that equals compares, with a multiplier of 31, so equal objects
     * always hash alike; a field added to one method must also be added to the other.
     */
    override fun hashCode(): Int {
        var result = bookId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + tagList.hashCode()
        result = 31 * result + bookDesc.hashCode()
        result = 31 * result + ndAction.hashCode()
        result = 31 * result + bookName.hashCode()
        result = 31 * result + sendId.hashCode()
        result = 31 * result + coverUrl.hashCode()
        result = 31 * result + buttonText.hashCode()
        result = 31 * result + cdTrackPosition.hashCode()
        result = 31 * result + utcDateTimeStamp.hashCode()
        return result
    }

    fun isEffective() : Boolean {
        // The stamp is in seconds and the clock is in milliseconds, hence the multiplication by
        // 1000; zero means the entry never expires. Example: a stamp of 5 stays effective until
        // the clock reaches 5000 ms.
        return utcDateTimeStamp == 0L || System.currentTimeMillis() < utcDateTimeStamp * 1000
    }

    fun isBookRecommend() : Boolean {
        // Blank ids and the literal "0" both count as no book, so such an entry is not treated as
        // a book recommendation.
        return !bookId.isNullOrBlank() && bookId != "0"
    }
}
