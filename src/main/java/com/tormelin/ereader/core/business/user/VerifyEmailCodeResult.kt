/*
 * Tells whether a verified email code allows rewards to be claimed. It is false when the field is
 * missing.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VerifyEmailCodeResult(
    @SerializedName("CanGetRewards")
    val canGetRewards: Boolean = false
) : Serializable
