/*
 * Draws and measures through an inner Renderable, which NodeFactory rebuilds each time NodeInfo is
 * bound.
 */
package app.view

import app.model.NodeInfo
import android.graphics.Canvas

class NodeWrapper(nodeInfo: NodeInfo) : Renderable {
    /**
     * The init block's bind call sets this, so draw and onMeasure can rely on it.
     */
    lateinit var repository : Renderable ;

    override fun draw(canvas: Canvas) {
        repository.draw(canvas)
    }

    /**
     * Swaps in a newly created node rather than changing the current one.
     */
    fun update (nodeInfo: NodeInfo) {
        bind(nodeInfo)
    }
    fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int){

    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int): NodeMeasure.MeasureResult {
        return repository.onMeasure(widthMeasureSpec,heightMeasureSpec)
    }

    fun bind(nodeInfo: NodeInfo){
        repository = NodeFactory.create(nodeInfo)
    }

    init {
        bind(nodeInfo)
    }


}
