package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**  
 * 主页底部tab信息
 * */
data class MainBottomTabInfo(
    @SerializedName("NavType")
    val type: Int = 0,

    @SerializedName("Title")
    val title: String = "",

    @SerializedName("TitleDefaultColor")
    val titleDefaultColor: String = "#aaaaaa",

    @SerializedName("TitleSelectedColor")
    val titleSelectedColor: String = "#ea328d",

    @SerializedName("DefaultIcon")
    val normalIcon: String = "",

    @SerializedName("SelectedIcon")
    val selectedIcon: String = "",

    @SerializedName("DefaultIconIsDynamic")
    val normalIconIsDynamic: Boolean = false,

    @SerializedName("SelectedIconIsDynamic")
    val selectedIconIsDynamic: Boolean = false
) : Serializable
