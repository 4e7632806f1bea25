// Stand-in for BaseRecyclerViewAdapterHelper 2.x: lets rows of an adapter be dragged by a long press once dragging is on.
package com.chad.library.adapter.base;

import androidx.recyclerview.widget.ItemTouchHelper;

public class DraggableController {

    private final BaseQuickAdapter<?, ?> adapter;
    private ItemTouchHelper itemTouchHelper;

    public DraggableController(BaseQuickAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    /** Turns dragging on; a long press on a row then starts a drag through this helper. */
    public void enableDragItem(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    /** Called for each bound row: a long press on it starts a drag while dragging is on. */
    public void initView(BaseViewHolder holder) {
        holder.itemView.setOnLongClickListener(v -> {
            if (itemTouchHelper == null || holder.getLayoutPosition() < adapter.getHeaderLayoutCount()) {
                return false;
            }
            itemTouchHelper.startDrag(holder);
            return true;
        });
    }
}
