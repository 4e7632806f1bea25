package app.view

import android.graphics.Canvas
import app.model.NodeInfo

/** A node that draws its picture scaled into its box. */
class ImageNode(nodeInfo: NodeInfo) : BaseNode(nodeInfo) {
    override fun onDraw(canvas: Canvas) {
        nodeInfo.bitmap?.let { canvas.drawBitmap(it, null, rect(), paint()) }
    }
}
