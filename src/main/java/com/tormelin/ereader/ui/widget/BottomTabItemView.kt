/*
 * Renders one bottom-navigation tab from a LocalBottomTabItem, inflating a title, an icon and a
 * tip marker once. bindItem chooses between two layouts depending on whether the chosen icon is a
 * LottieDrawable: animated icons hide the title, grow and loop, while static icons show the title
 * at a fixed square size. setAnimationPlaying and setTipViewVisible then toggle the animation and
 * the tip without rebinding.
 */
package com.tormelin.ereader.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieDrawable
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.model.LocalBottomTabItem
import com.tormelin.ereader3.en.R

class BottomTabItemView(context: Context): FrameLayout(context) {

    private lateinit var titleView: TextView
    private lateinit var iconView: ImageView
    lateinit var tipView: View
        private set

    init {
        val view = inflate(context, R.layout.bottom_tab_item, this)
        titleView = view.findViewById(R.id.titleView)
        iconView = view.findViewById(R.id.iconView)
        tipView = view.findViewById(R.id.tipView)

        // The tip starts hidden; INVISIBLE keeps it measured and laid out, unlike GONE.
        tipView.visibility = View.INVISIBLE
    }

    /**
     * Acts only when the current icon is a LottieDrawable, leaves static icons untouched, and
     * catches any exception from the drawable.
     */
    fun setAnimationPlaying(playing: Boolean) {
        try {
            if (iconView.drawable is LottieDrawable) {
                if (playing) {
                    (iconView.drawable as LottieDrawable).playAnimation()
                } else {
                    (iconView.drawable as LottieDrawable).pauseAnimation()
                }
            }
        } catch (e: Exception) {
        }
    }

    fun bindItem(localBottomTabItem: LocalBottomTabItem, selected: Boolean) {
        // Pauses the drawable that is about to be replaced, so its animation stops before the new
        // icon is set.
        if (iconView.drawable is LottieDrawable) {
            (iconView.drawable as LottieDrawable).pauseAnimation()
        }

        titleView.text = localBottomTabItem.titleStr
        titleView.setTextColor(localBottomTabItem.titleColorList)

        if (selected) {
            iconView.setImageDrawable(localBottomTabItem.selectedIconDrawable)
        } else {
            iconView.setImageDrawable(localBottomTabItem.normalIconDrawable)
        }
        // These params are changed in place and then reassigned to the views, which requests a
        // layout with the new sizes.
        val iconParams = iconView.layoutParams
        val tipParams = tipView.layoutParams

        // Animated icons replace the title and use the larger icon size
        if (iconView.drawable is LottieDrawable) {
            titleView.visibility = View.GONE
            iconParams.height = resources.getDimensionPixelSize(R.dimen.main_bottom_tab_item_icon_big_size)
            iconParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            iconView.layoutParams = iconParams

            if (tipParams is ViewGroup.MarginLayoutParams) {
                tipParams.leftMargin = resources.getDimensionPixelSize(R.dimen.main_bottom_tab_item_tip_big_size_left_margin)
                // The top margin of 3.dp here, against 1.dp for static icons, places the tip lower
                // beside the larger icon.
                tipParams.topMargin = 3.dp

                tipView.layoutParams = tipParams
            }

            val lottieDrawable = iconView.drawable as LottieDrawable
            // INFINITE keeps the animation looping until bindItem or setAnimationPlaying pauses
            // it.
            lottieDrawable.repeatCount = ValueAnimator.INFINITE
            lottieDrawable.playAnimation()
        } else {
            // Static icons use one dimension for width and height, giving a square icon above the
            // visible title.
            val iconSize = resources.getDimensionPixelSize(R.dimen.main_bottom_tab_item_icon_normal_size)
            titleView.visibility = View.VISIBLE
            iconParams.height = iconSize
            iconParams.width = iconSize
            iconView.layoutParams = iconParams

            if (tipParams is ViewGroup.MarginLayoutParams) {
                tipParams.leftMargin = resources.getDimensionPixelSize(R.dimen.main_bottom_tab_item_tip_normal_left_margin)
                tipParams.topMargin = 1.dp

                tipView.layoutParams = tipParams
            }
        }
    }

    fun setTipViewVisible(visible: Boolean) {
        if (visible) {
            tipView.visibility = View.VISIBLE
        } else {
            tipView.visibility = View.INVISIBLE
        }
    }
}
