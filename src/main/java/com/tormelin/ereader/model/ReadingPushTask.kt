/*
 * Holds a reading push task read from JSON by Gson, and it is Serializable so it can be passed
 * through Java serialization.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * appRatingPage is the only nullable field and stays null when AppEvaluateInfo is absent; the
 * TrackPosition key fills cdTrackPosition and the AppEvaluateInfo key fills appRatingPage.
 */
data class ReadingPushTask(
    @SerializedName("IsShow")
    val isShow: Boolean = false,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("TaskId")
    val taskId: Int = 0,
    @SerializedName("ImgUrl")
    val imgUrl: String = "",
    @SerializedName("BtnName")
    val btnName: String = "",
    @SerializedName("NdAction")
    val ndAction: String = "",
    @SerializedName("AppEvaluateInfo")
    val appRatingPage: AppRatingPage? = null,
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
): Serializable
