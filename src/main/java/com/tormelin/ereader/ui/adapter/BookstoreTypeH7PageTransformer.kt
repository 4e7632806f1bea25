/*
 * Applies the same transform to the H7 pager: pages shrink toward 0.79 around a moving pivot and
 * are pulled toward the current page. The holder is read under the h5 view-holder tag key and cast
 * to the H7 holder type; any exception from the cast or the parent lookup is swallowed, leaving
 * the page as it was.
 */
package com.tormelin.ereader.ui.adapter

import android.view.View
import androidx.core.math.MathUtils
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader3.en.R
import kotlin.math.abs
import kotlin.math.min

class BookstoreTypeH7PageTransformer : ViewPager2.PageTransformer {
    private val MIN_SCALE = 0.79f

    override fun transformPage(itemView: View, position: Float) {
        try {
            val holder =
                itemView.getTag(R.id.view_tag_bookstore_item_type_h5_view_holder) as BookstoreTypeH7Adapter.BookstoreIndexTypeH7ViewHolder
            //由于此ViewPager是RecyclerView的item,width是充满父布局的，所以这里要获得item的parent
            val pageWidth = if ((itemView.parent as View).width > 0) (itemView.parent as View).width else DisplayUtil.getScreenWidth(
                itemView.context.applicationContext)
            // Scaling pivots on the container's bottom edge.
            holder.container.pivotY = holder.container.height.toFloat()
            //这里的Y轴缩放只要根据不同的position来变化就可以了
            var scaleY = if (abs(position) > 1) MIN_SCALE else 1 - abs(position) * (1 - MIN_SCALE)
            scaleY = min(1f, scaleY)
            holder.container.scaleY = scaleY
            //这里基于view的坐标轴中心是左上角
            val width = holder.container.width
            //处理绕 View 中心缩放,X轴的缩放比较复杂。
            val factor = MathUtils.clamp(0.5f - position, 0f, 1f)
            holder.container.pivotX = factor * width
            holder.container.scaleX = scaleY
            // position × (pageWidth - width) + pageWidth/2 - width/2; pageWidth/2 is integer
            // division.
            val transX =
                pageWidth * position +pageWidth/2 - (width + (position - 0.5f) * width)
            // Without the zero case, 0/0 would give NaN.
            val sign = if (position == 0f) 1 else abs(position) / position
            val X =
                if (abs(position) <= 1) 0f else width * (1 - MIN_SCALE) * (abs(position) - 1) * sign.toFloat()
            itemView.setTranslationX(-(transX + X))
        } catch (e: Exception) {
        }
    }
}
