// Stand-in for BaseRecyclerViewAdapterHelper 2.x: the row shown under the list while the next page loads.
package com.chad.library.adapter.base.loadmore;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;

    private int status = STATUS_DEFAULT;

    public int getLoadMoreStatus() {
        return status;
    }

    public void setLoadMoreStatus(int status) {
        this.status = status;
    }

    /** Builds the row's view. */
    public abstract View createView(ViewGroup parent);

    /** Shows the current status on the row. */
    public abstract void convert(BaseViewHolder holder);
}
