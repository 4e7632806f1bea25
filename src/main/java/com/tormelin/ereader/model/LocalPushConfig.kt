/*
 * Holds local push settings read by Gson under the SerializedName keys; every field has a default,
 * so an absent key keeps its default value.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LocalPushConfig(
    @SerializedName("SignPushIsOpen")
    val isSignInPushOpen: Boolean = true,
    @SerializedName("PushTime")
    val pushTime: String = "12:00",
    @SerializedName("SignPushInfo")
    val pushNotificationInfo: LocalPushNotificationInfo = LocalPushNotificationInfo(),
) : Serializable
