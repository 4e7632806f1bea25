/*
 * Carries a link and an unlock value, both strings that default to empty.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalBulkBuyAllInfo(
    val link: String = "",
    val unlockValue: String = "",
) : Serializable
