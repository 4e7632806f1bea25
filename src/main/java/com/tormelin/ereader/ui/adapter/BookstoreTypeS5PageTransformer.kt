/*
 * Shrinks each page's book container toward 0.86 of full size as it leaves the centre and
 * translates the item view so that neighbours overlap toward the current page. Unlike the H5/H7
 * variants, it returns early when the tag holds no holder and prints any exception instead of
 * silently ignoring it.
 */
package com.tormelin.ereader.ui.adapter

import android.view.View
import androidx.core.math.MathUtils
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader3.en.R
import kotlin.math.abs
import kotlin.math.min

class BookstoreTypeS5PageTransformer : ViewPager2.PageTransformer {
    private val MIN_SCALE = 0.86f

    override fun transformPage(itemView: View, position: Float) {
        try {
            val holder =
                itemView.getTag(R.id.view_tag_bookstore_item_type_S5_view_holder) as BookstoreTypeS5Adapter.BookstoreTypeS5ViewHolder?
            if (holder == null) return

            //由于此ViewPager是RecyclerView的item,width是充满父布局的，所以这里要获得item的parent
            val pageWidth = if ((itemView.parent as View).width > 0) (itemView.parent as View).width else DisplayUtil.getScreenWidth(
                itemView.context.applicationContext)
            // The pivot is vertically centred, so a shrinking container loses height evenly at top
            // and bottom.
            holder.bookContainer.pivotY = holder.bookContainer.height / 2f
            //这里的Y轴缩放只要根据不同的position来变化就可以了
            var scaleY = if (abs(position) > 1) MIN_SCALE else 1 - abs(position) * (1 - MIN_SCALE)
            scaleY = min(1f, scaleY)
            holder.bookContainer.scaleY = scaleY
            //这里基于view的坐标轴中心是左上角
            val width = holder.bookContainer.width
            //处理绕 View 中心缩放,X轴的缩放比较复杂。
            val factor = MathUtils.clamp(0.5f - position, 0f, 1f)
            // The pivot slides from the right edge at position -0.5 to the left edge at 0.5.
            holder.bookContainer.pivotX = factor * width
            holder.bookContainer.scaleX = scaleY
            val transX =
                pageWidth * position +pageWidth/2 - (width + (position - 0.5f) * width)
            val sign = if (position == 0f) 1 else abs(position) / position
            // With width 600 and position -2, X = 600 × 0.14 × 1 × -1 = -84, pulling the left-hand
            // page rightward toward the centre.
            val X =
                if (abs(position) <= 1) 0f else width * (1 - MIN_SCALE) * (abs(position) - 1) * sign.toFloat()
            // The extra 2.dp shifts every page, including the current one, left by a fixed amount.
            itemView.setTranslationX(-(transX + X) - 2.dp)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
