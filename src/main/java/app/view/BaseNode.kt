package app.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import app.model.NodeInfo

/**
 * A node drawn in its own box (the node's place and size), with a paint of its colour.
 */
abstract class BaseNode(protected val nodeInfo: NodeInfo) : Renderable {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = nodeInfo.color
        style = if (nodeInfo.filled) Paint.Style.FILL else Paint.Style.STROKE
        textSize = nodeInfo.textSize
    }

    fun rect() = RectF(nodeInfo.left, nodeInfo.top, nodeInfo.left + nodeInfo.width, nodeInfo.top + nodeInfo.height)

    fun paint() = paint

    abstract fun onDraw(canvas: Canvas)

    override fun draw(canvas: Canvas) = onDraw(canvas)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = NodeMeasure.MeasureResult(
        NodeMeasure.measure(nodeInfo.width, widthMeasureSpec),
        NodeMeasure.measure(nodeInfo.height, heightMeasureSpec)
    )
}
