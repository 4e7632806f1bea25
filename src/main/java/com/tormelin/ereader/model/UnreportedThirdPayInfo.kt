/*
 * Holds a single integer read from the lowercase itemcount key into the property named value.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UnreportedThirdPayInfo(
    @SerializedName("itemcount") val value: Int = 0
) : Serializable
