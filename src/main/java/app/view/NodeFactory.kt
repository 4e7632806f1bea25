/*
 * Turns a NodeInfo into a concrete Renderable based on its numeric type.
 */
package app.view

import app.model.NodeInfo

object NodeFactory {
    fun create(nodeInfo: NodeInfo) : Renderable {
        // Any type other than 2 or 4 falls back to TextNode.
        return when(nodeInfo.type) {
            2 -> RectNode(nodeInfo)
            4 -> ImageNode(nodeInfo)
            else -> TextNode(nodeInfo)
        }
    }
}
