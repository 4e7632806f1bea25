/*
 * Sizes one child, the mask, to exactly the measured size of another child, the anchor, with both
 * chosen by resource ids from XML attributes. The ids are read at construction, turned into views
 * after inflation, and applied on every measure pass.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.tormelin.app.ereader.R

class MaskFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    /**
     * -1 means no id was given, and the view lookup for it is then skipped.
     */
    private var maskViewId = -1
    private var anchorViewId = -1

    private var maskView: View? = null
    private var anchorView: View? = null

    init {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        attrs ?: return
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaskFrameLayout)
        // styleable index 1: mask view, index 0: anchor view
        maskViewId = typedArray.getResourceId(1, -1)
        anchorViewId = typedArray.getResourceId(0, -1)
        typedArray.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Children exist only after inflation finishes, so the ids are resolved here rather than
        // at construction.
        if (maskViewId != -1)
            maskView = findViewById(maskViewId)

        if (anchorViewId != -1)
            anchorView = findViewById(anchorViewId)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The FrameLayout pass measures all children first, so the anchor's size is current here.
        // The mask is then measured again: an anchor of 300x120 forces the mask to exactly
        // 300x120.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val anchorView = anchorView
        val maskView = maskView
        if (maskView != null && anchorView != null) {
            val widthSpec = MeasureSpec.makeMeasureSpec(anchorView.measuredWidth, MeasureSpec.EXACTLY)
            val heightSpec = MeasureSpec.makeMeasureSpec(anchorView.measuredHeight, MeasureSpec.EXACTLY)
            maskView.measure(widthSpec, heightSpec)
        }

    }

}
