package app.view

import android.graphics.Canvas
import app.model.NodeInfo

/** A node that draws its text on its box's baseline. */
class TextNode(nodeInfo: NodeInfo) : BaseNode(nodeInfo) {
    override fun onDraw(canvas: Canvas) {
        canvas.drawText(nodeInfo.text, nodeInfo.left, nodeInfo.top - paint().ascent(), paint())
    }
}
