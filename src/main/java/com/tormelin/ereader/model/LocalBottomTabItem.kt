/*
 * Holds one bottom tab's title, title colors and its normal and selected icons; type defaults to
 * 0.
 */
package com.tormelin.ereader.model

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import java.io.Serializable

data class LocalBottomTabItem(
    val type: Int = 0,
    var titleStr: String,
    var titleColorList: ColorStateList?,
    var normalIconDrawable: Drawable?,
    var selectedIconDrawable: Drawable?,
) : Serializable
