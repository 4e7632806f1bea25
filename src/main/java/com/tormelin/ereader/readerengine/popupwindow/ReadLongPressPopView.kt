/*
 * A rounded-corner pop-up panel built from a layout, with a copy button whose clicks go to an
 * optional CopyListener set through setListener. Every child is drawn clipped to a 4dp rounded
 * rectangle the size of the view. Child lookups go through findView, which keeps a cache of found
 * views.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.tormelin.app.ereader.R as AppR
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader3.en.R

class ReadLongPressPopView(context: Context, attr: AttributeSet) : FrameLayout(context, attr) {
    interface CopyListener {
        fun onCopy()
    }

    /**
     * Holds views already found by id, so repeated findView calls skip the tree search; only
     * non-null results are stored.
     */
    private val views: MutableMap<Int, View> = LinkedHashMap()

    init {
        initView(context)
    }

    private var listener: CopyListener? = null
    /**
     * Runs from init, so the layout exists before any findView call. The click lambda reads
     * listener when the click happens, so a listener set later still gets clicks.
     */
    private fun initView(context: Context) {
        inflate(context, R.layout.pop_read_long_press, this)
        (findView(AppR.id.copyBtn) as FrameLayout).setOnClickListener {
            listener?.onCopy()
        }
    }

    /**
     * Clips the children to a rounded rectangle covering the whole measured view, with 4dp corner
     * radii, so no child paints past the corners.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val rectF = RectF(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        val path = Path()
        path.addRoundRect(
            rectF,
            DisplayUtil.dp2px(context, 4f),
            DisplayUtil.dp2px(context, 4f),
            Path.Direction.CW
        )
        // Region.Op.REPLACE is rejected from API 28 on, so newer devices use the plain
        // intersecting clipPath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(path)
        } else {
            canvas.clipPath(path, Region.Op.REPLACE)
        }

        // Children are drawn only after the clip is set, so it applies to them.
        super.dispatchDraw(canvas)
    }


    /**
     * Returns the cached view, or searches the tree and caches the hit. A missing id returns null
     * and is not cached, so it is searched again on the next call.
     */
    fun findView(id: Int): View? {
        var retV = views[id]
        if (retV == null) {
            retV = findViewById(id)
            if (retV != null) {
                views[id] = retV
            } else {
                return null
            }
        }
        return retV
    }


    fun setListener(listener: CopyListener?) {
        this.listener = listener
    }
}
