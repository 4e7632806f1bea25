/*
 * Holds one title and content pair from the page's Rules list.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Both fields fall back to empty strings when their keys are absent from the JSON.
 */
data class DailyCoinsBundleRule(
    @field:SerializedName(value = "Title") val title: String = "",
    @field:SerializedName(value = "Content") val content: String = ""
) : Serializable
