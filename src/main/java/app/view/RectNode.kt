/*
 * Draws a node as a rectangle using BaseNode's rect and paint.
 */
package app.view

import app.model.NodeInfo
import android.graphics.Canvas

class RectNode(nodeInfo: NodeInfo) : BaseNode(nodeInfo){
    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(rect(), paint());
    }
}
