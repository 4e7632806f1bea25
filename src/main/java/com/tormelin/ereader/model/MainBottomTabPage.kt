/*
 * Gson maps the BottomNavInfoList key to this tab info list, which stays empty when the key is
 * absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class MainBottomTabPage(
    @SerializedName("BottomNavInfoList")
    val bottomTabInfoList: ArrayList<MainBottomTabInfo> = arrayListOf()
) : Serializable
