/*
 * Base adapter for bookstore list rows that chooses text colors and drawable resource ids from a
 * night-mode flag given at construction. Each color or resource is worked out lazily on first read
 * and then cached. Because the flag is a val, a cached value never goes stale for the life of the
 * adapter. Subclasses read these values through the accessor methods while binding rows, and can
 * build rounded color backgrounds with the drawable helper.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader3.en.R

/**
 * Subclasses still implement convert; this class only supplies night-aware styling values and
 * keeps no per-row state.
 */
abstract class BookstoreBaseTypeAdapter<T>(
    /**
     * 是否夜间模式
     */
    val nightMode: Boolean,
    @LayoutRes layoutRes: Int
) : BaseQuickAdapter<T, BaseViewHolder>(layoutRes) {

    //region 颜色和图片资源
    protected val bookNameTextColor by lazy {
        // The lazy block runs once, on the first read of this property. It is safe to call
        // isNightMode here because the constructor has already set nightMode by then.
        if (isNightMode()) {
            Color.parseColor("#deffffff")
        } else {
            Color.parseColor("#333333")
        }
    }

    protected val bookAuthorTextColor by lazy {
        if (isNightMode()) {
            Color.parseColor("#61ffffff")
        } else {
            Color.parseColor("#999999")
        }
    }

    protected val bookDescTextColor by lazy {
        if (isNightMode()) {
            Color.parseColor("#61ffffff")
        } else {
            Color.parseColor("#999999")
        }
    }

    protected val tagTextColor by lazy {
        if (isNightMode()) {
            Color.parseColor("#8c1e55")
        } else {
            Color.parseColor("#ea328d")
        }
    }

    /**
     * Holds a drawable resource id rather than a Drawable, so callers must pass it to a
     * resource-based setter such as setBackgroundResource.
     */
    protected val tagBgDrawable by lazy {
        if (isNightMode()) {
            R.drawable.bookstore_item_type_list_item_tag_bg_night
        } else {
            R.drawable.bookstore_item_type_list_item_tag_bg
        }
    }

    protected val fixedPriceTextColor by lazy {
        if (isNightMode()) {
            Color.parseColor("#8c1e55")
        } else {
            Color.parseColor("#ea328d")
        }
    }

    protected val originPriceTextColor by lazy {
        if (isNightMode()) {
            Color.parseColor("#61ffffff")
        } else {
            Color.parseColor("#999999")
        }
    }

    /**
     * The coin and gift values are also resource ids, chosen the same way as the tag background.
     */
    protected val coinIconBgDrawable by lazy {
        if (isNightMode()) {
            R.drawable.bookstore_item_type_a9_list_item_coin_icon_night
        } else {
            R.drawable.bookstore_item_type_a9_list_item_coin_icon
        }
    }

    protected val giftIconBgDrawable by lazy {
        if (isNightMode()) {
            R.drawable.bookstore_item_type_a9_list_item_gift_icon_night
        } else {
            R.drawable.bookstore_item_type_a9_list_item_gift_icon
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unrecognised color string. The
     * corner radius is 4 passed through getDp. A new ShapeDrawable is built on every call and is
     * not cached.
     */
    fun createColorRadiusDrawable(color: String): ShapeDrawable {
        return ImageUtil.createRadiusDrawable(Color.parseColor(color), 4.getDp())
    }

    //endregion

    //region 提供给子类使用的方法
    fun isNightMode(): Boolean {
        return nightMode
    }

    /**
     * Each accessor returns the matching lazy property, so the first call to any of them triggers
     * its evaluation.
     */
    fun bookNameTextColorValue(): Int = bookNameTextColor

    fun bookAuthorTextColorValue(): Int = bookAuthorTextColor

    fun bookDescTextColorValue(): Int = bookDescTextColor

    fun tagTextColorValue(): Int = tagTextColor

    fun tagBgDrawableValue(): Int = tagBgDrawable

    fun fixedPriceTextColorValue(): Int = fixedPriceTextColor

    fun originPriceTextColorValue(): Int = originPriceTextColor

    fun coinIconBgDrawableValue(): Int = coinIconBgDrawable

    fun giftIconBgDrawableValue(): Int = giftIconBgDrawable
    //endregion

}
