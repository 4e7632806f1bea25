/*
 * Hosts AdditionalTxtLineView instances on an AbsoluteLayout, each wrapped in an
 * AdditionalViewDecoration placed at the view's offset. updateViews compares the wanted list with
 * current wrappers by tag, removes stale children and wraps new views; updateChildPositions later
 * moves wrappers after offsets change. Every remove override first empties the wrapper, detaching
 * the line view from it. Each wrapper paints the matching slice of the page background bitmap, or
 * a flat color, behind its view.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.AbsoluteLayout
import com.tormelin.ereader.readerengine.ReadBookControl

/**
 * 额外View容器
 */
class AdditionalViewContainer : AbsoluteLayout {

    /**
     * Both shorter constructors chain to the four-argument one, so init runs once whatever the
     * entry point.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
        init()
    }

    /**
     * 根据子View的偏移量更新其位置
     */
    fun updateChildPositions() {
        // Only a decoration with an AdditionalTxtLineView as its first child is moved; reassigning
        // layoutParams makes the layout apply the new x/y.
        repeat(getChildCount()) {
            val random = getChildAt(it)
            if (random is AdditionalViewDecoration && random.childCount > 0) {
                val childView = random.getChildAt(0)
                val layoutParams = random.layoutParams
                if (layoutParams is AbsoluteLayout.LayoutParams && childView is AdditionalTxtLineView) {
                    layoutParams.x = childView.offsetX.toInt()
                    layoutParams.y = childView.offsetY.toInt()
                    random.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * 删除所有Views
     */
    override fun removeAllViews() {
        // Emptying each wrapper detaches its line view, so that view can be wrapped again later;
        // addView throws for a child that still has a parent.
        repeat(childCount) {
            val childAt = getChildAt(it)
            if (childAt is AdditionalViewDecoration) {
                childAt.removeAllViews()
                childAt.targetViewTag = ""
            }
        }
        super.removeAllViews()
    }

    override fun removeAllViewsInLayout() {
        repeat(childCount) {
            val childAt = getChildAt(it)
            if (childAt is AdditionalViewDecoration) {
                childAt.removeAllViews()
                childAt.targetViewTag = ""
            }
        }
        super.removeAllViewsInLayout()
    }

    /**
     * Unlike removeAllViews, this leaves targetViewTag as it was; only the wrapper's children are
     * removed.
     */
    override fun removeView(view: View?) {
        if (view is AdditionalViewDecoration) {
            view.removeAllViews()
        }
        super.removeView(view)
    }

    override fun removeViewAt(index: Int) {
        val childAt = getChildAt(index)
        if (childAt is AdditionalViewDecoration) {
            childAt.removeAllViews()
        }
        super.removeViewAt(index)
    }

    override fun removeViewInLayout(view: View?) {
        if (view is AdditionalViewDecoration) {
            view.removeAllViews()
        }
        super.removeViewInLayout(view)
    }

    override fun removeViews(start: Int, count: Int) {
        // An exception while reading a child stops the emptying loop early; super.removeViews
        // still runs with the original range.
        for (index in start until start + count) {
            try {
                val childAt = getChildAt(index)
                if (childAt is AdditionalViewDecoration) {
                    childAt.removeAllViews()
                }
            } catch (e: Exception) {
                break
            }
        }
        super.removeViews(start, count)
    }

    override fun removeViewsInLayout(start: Int, count: Int) {
        for (index in start until start + count) {
            try {
                val childAt = getChildAt(index)
                if (childAt is AdditionalViewDecoration) {
                    childAt.removeAllViews()
                }
            } catch (e: Exception) {
                break
            }
        }
        super.removeViewsInLayout(start, count)
    }

    /**
     * 刷新所有子View
     */
    fun invalidateChildren() {
        // Invalidating each wrapper makes it run onDraw again and repaint its background slice.
        repeat(childCount) {
            getChildAt(it).invalidate()
        }
    }

    /**
     * 更新views数据
     */
    fun updateViews(list: ArrayList<AdditionalTxtLineView>) {
        // An empty list clears every child, wrappers and any other views alike.
        if (list.size == 0) {
            if (childCount > 0) {
                removeAllViews()
            }
            return
        }
        // 移除的View
        val list1 = ArrayList<View>()
        // 还没有添加的View，需要新添加
        val list2 = ArrayList<AdditionalTxtLineView>()

        // First pass finds data views with no wrapper yet. Example: wrapper tags A,B and list A,C
        // gives list2 = [C].
        repeat(list.size) {
            var data = list[it]
            var hasAdd = false
            repeat(childCount) { childIndex ->
                val childAt = getChildAt(childIndex)
                if (childAt is AdditionalViewDecoration) {
                    if (childAt.targetViewTag == data.getViewTag()) {
                        hasAdd = true
                        // This ends only the current repeat step; the scan goes on, but hasAdd
                        // stays true.
                        return@repeat
                    }
                }
            }
            if (!hasAdd) {
                list2.add(data)
            }
        }

        // Second pass marks wrappers whose tag is absent from the list, plus every non-wrapper
        // child. In the example, B is marked.
        repeat(childCount) {
            val childAt = getChildAt(it)
            // 没有对应数据的AdditionalViewDecoration要删除，其他View也删除
            if (childAt is AdditionalViewDecoration) {
                var remove = true
                list.forEach forEach@{ view ->
                    if (childAt.targetViewTag == view.getViewTag()) {
                        remove = false
                        return@forEach
                    }
                }
                if (remove) {
                    list1.add(childAt)
                }
            } else {
                list1.add(childAt)
            }
        }

        // Removal is deferred until the scan is done, because removing during index-based
        // iteration would shift later indices.
        list1.forEach {
            removeView(it)
        }

        // New wrappers are appended after removals, each at its view's current offset.
        list2.forEach {
            addDecoration(it)
        }
    }

    /**
     * 添加一个额外View
     */
    fun addDecoration(view: AdditionalTxtLineView) {
        // The wrapper spans the container's width, takes its child's height, and sits at the
        // truncated offsets.
        val layoutParams = AbsoluteLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, view.offsetX.toInt(), view.offsetY.toInt()
        )
        addView(AdditionalViewDecoration(context, view), layoutParams)
    }

    fun init() {
    }

    /**
     * 绘制背景的锚点View
     */
    class AdditionalViewDecoration(context: Context, view: AdditionalTxtLineView) :
        FrameLayout(context) {
        /**
         * Looked up on first draw from parent; stays null when the parent is not an
         * AdditionalViewContainer.
         */
        private var container: AdditionalViewContainer? = null
        private val mReadBookControl: ReadBookControl by lazy { ReadBookControl.getInstance() }
        var targetViewTag: String = ""

        /**
         * ViewGroups skip onDraw by default, so this is needed for the background painting below.
         */
        init {
            setWillNotDraw(false)
            addView(view)
            targetViewTag = view.getViewTag()
        }

        override fun onDraw(canvas: Canvas) {
            // The bitmap path runs only when a real bitmap background exists, is non-null and not
            // recycled, and the parent is the container; every other case paints the flat
            // background color.
            if (mReadBookControl.hasRealBitmapBackground()) {
                val backgroundBitmap = mReadBookControl.bgBitmap
                if (backgroundBitmap != null && !backgroundBitmap.isRecycled) {
                    if (this.container == null) {
                        this.container = parent as? AdditionalViewContainer
                    }
                    if (this.container == null) {
                        canvas.drawColor(
                            mReadBookControl.backgroundColor
                        )
                    } else {
                        // The bitmap is stretched to the container's full size and shifted up by
                        // this wrapper's top. Example: with top 300, bitmap row 300 lands at the
                        // wrapper's y 0, matching the page behind it.
                        val saveCount = canvas.saveLayer(
                            0f,
                            0f,
                            this.container!!.width.toFloat(),
                            this.container!!.height.toFloat(),
                            null
                        )
                        canvas.translate(
                            0f,
                            -top.toFloat()
                        )
                        canvas.drawBitmap(
                            backgroundBitmap,
                            null,
                            Rect(0, 0, this.container!!.width, this.container!!.height),
                            null
                        )
                        // Restoring the save count also undoes the translate, so children drawn
                        // afterwards keep normal coordinates.
                        canvas.restoreToCount(saveCount)
                    }
                } else {
                    canvas.drawColor(
                        mReadBookControl.backgroundColor
                    )
                }
            } else {
                canvas.drawColor(
                    mReadBookControl.backgroundColor
                )
            }
            super.onDraw(canvas)
        }
    }
}
